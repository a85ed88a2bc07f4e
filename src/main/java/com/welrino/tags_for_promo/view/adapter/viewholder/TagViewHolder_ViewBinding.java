/*
 * Assigns TagViewHolder.hashTagCheckView from the tag_checked_view id and nulls it on unbind.
 * After the first unbind the holder reference is null, so any further call throws.
 */
package com.welrino.tags_for_promo.view.adapter.viewholder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrino.tags_for_promo.view.widget.TagCheckView;
import com.sunraylabs.tags_for_promo.R;

public class TagViewHolder_ViewBinding implements Unbinder {
    private TagViewHolder holder;

    public TagViewHolder_ViewBinding(TagViewHolder holder, View source) {
        this.holder = holder;

        // Throws unless the id resolves to a TagCheckView.
        holder.hashTagCheckView = Utils.findRequiredViewAsType(source, R.id.tag_checked_view, "field 'hashTagCheckView'", TagCheckView.class);
    }

    @Override
    public void unbind() {
        TagViewHolder holder = this.holder;
        if (holder == null) throw new IllegalStateException("Bindings already cleared.");
        this.holder = null;

        holder.hashTagCheckView = null;
    }
}
