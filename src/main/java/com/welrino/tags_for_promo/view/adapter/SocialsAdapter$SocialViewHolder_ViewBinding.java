/*
 * Binds and releases the single icon view of a SocialsAdapter.SocialViewHolder. The constructor
 * assigns checkedButton from the item layout, and unbind, which may run once, clears both the
 * holder reference and that field.
 */
package com.welrino.tags_for_promo.view.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlavo.common.view.widget.FontIconView;
import com.sunraylabs.tags_for_promo.R;

public class SocialsAdapter$SocialViewHolder_ViewBinding implements Unbinder {
    private SocialsAdapter.SocialViewHolder holder;

    public SocialsAdapter$SocialViewHolder_ViewBinding(SocialsAdapter.SocialViewHolder holder, View source) {
        this.holder = holder;

        holder.checkedButton = Utils.findRequiredViewAsType(source, R.id.social_item_view, "field 'checkedButton'", FontIconView.class);
    }

    @Override
    public void unbind() {
        SocialsAdapter.SocialViewHolder holder = this.holder;
        // A second unbind finds holder null and throws instead of silently succeeding.
        if (holder == null) throw new IllegalStateException("Bindings already cleared.");
        this.holder = null;

        holder.checkedButton = null;
    }
}
