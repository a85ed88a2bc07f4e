/*
 * Recycler view holder that exposes the item's TagsCardView. The constructor binds it through
 * ButterKnife, so itemCardView is set as soon as construction returns.
 */
package com.welrino.tags_for_promo.view.adapter.viewholder;

import android.view.View;

import app.base.BaseViewHolder;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welrino.tags_for_promo.view.widget.TagsCardView;
import com.sunraylabs.tags_for_promo.R;

public class CardViewHolder extends BaseViewHolder {

    @BindView(R.id.item_card_view)
    public TagsCardView itemCardView;

    public CardViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

}
