/*
 * Fills CategoryViewHolder's fields from the item layout: two typed views, one untyped view, and
 * the gray_item_light color resolved through the source view's context. unbind clears the three
 * view fields but leaves the int color, and it may run only once.
 */
package com.welrino.tags_for_promo.view.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlavo.view.widget.shaper.CheckedButton;
import com.sunraylabs.tags_for_promo.R;

public class CategoryViewHolder_ViewBinding implements Unbinder {
    private CategoryViewHolder holder;

    public CategoryViewHolder_ViewBinding(CategoryViewHolder holder, View source) {
        this.holder = holder;

        holder.nameTextView = Utils.findRequiredViewAsType(source, R.id.name_text_view, "field 'nameTextView'", TextView.class);
        holder.checkedButton = Utils.findRequiredViewAsType(source, R.id.category_button, "field 'checkedButton'", CheckedButton.class);
        // findRequiredView checks only that the id exists, so cardView accepts any View type.
        holder.cardView = Utils.findRequiredView(source, R.id.view_category_layout, "field 'cardView'");

        Context context = source.getContext();
        // ContextCompat resolves the color resource, using the context's theme where the platform
        // supports it.
        holder.selectedColor = ContextCompat.getColor(context, R.color.gray_item_light);
    }

    @Override
    public void unbind() {
        CategoryViewHolder holder = this.holder;
        if (holder == null) throw new IllegalStateException("Bindings already cleared.");
        this.holder = null;

        holder.nameTextView = null;
        holder.checkedButton = null;
        holder.cardView = null;
    }
}
