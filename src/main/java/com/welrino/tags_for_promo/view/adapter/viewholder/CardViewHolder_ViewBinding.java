/*
 * Assigns CardViewHolder.itemCardView from the item_card_view id and clears it on unbind. The
 * holder field also serves as the already-unbound flag, so a second unbind throws.
 */
package com.welrino.tags_for_promo.view.adapter.viewholder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrino.tags_for_promo.view.widget.TagsCardView;
import com.sunraylabs.tags_for_promo.R;

public class CardViewHolder_ViewBinding implements Unbinder {
    private CardViewHolder holder;

    public CardViewHolder_ViewBinding(CardViewHolder holder, View source) {
        this.holder = holder;

        // Throws if the id is missing or the view found there is not a TagsCardView.
        holder.itemCardView = Utils.findRequiredViewAsType(source, R.id.item_card_view, "field 'itemCardView'", TagsCardView.class);
    }

    @Override
    public void unbind() {
        CardViewHolder holder = this.holder;
        if (holder == null) throw new IllegalStateException("Bindings already cleared.");
        this.holder = null;

        holder.itemCardView = null;
    }
}
