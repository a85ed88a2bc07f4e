/*
 * RecyclerView adapter that shows social links as colored icon glyphs. setItems copies the given
 * list into items. onCreateViewHolder inflates a holder and passes it the adapter's listener.
 * onBindViewHolder has that holder turn one link into an icon.
 */
package com.welrino.tags_for_promo.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseRecyclerAdapter;
import app.base.BaseViewHolder;
import app.bridge.TagsCore;
import app.core.IconResolver;
import app.core2.ListUtils;
import app.di.ServiceLocator;
import app.model.SocialLink;
import app.tags2.TagTheme;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenlavo.common.view.widget.FontIconView;
import com.sunraylabs.tags_for_promo.R;

import java.util.ArrayList;
import java.util.List;

public class SocialsAdapter extends BaseRecyclerAdapter<SocialsAdapter.SocialViewHolder> {

    /**
     * The adapter owns this copy of the links, because setItems adds their elements rather than
     * storing the caller's list.
     */
    private final List<SocialLink> items = new ArrayList<>();


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SocialViewHolder holder, int position) {
        holder.bindItem(items.get(position), position);
    }

    @Override
    public SocialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_view_holder, parent, false);
        return (SocialViewHolder) new SocialViewHolder(view).setListener(getListener());
    }

    public void setItems(List<SocialLink> data) {
        // When ListUtils.isNotEmpty rejects the data, the current items stay displayed, so this
        // method cannot empty the list.
        if (ListUtils.isNotEmpty(data)) {
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }
    }

    public static class SocialViewHolder extends BaseViewHolder {

        /**
         * The theme is read once, when the holder is created, so a later theme change reaches only
         * holders created after it.
         */
        private final TagTheme settings = ServiceLocator.get(TagsCore.class).getTheme();

        @BindView(R.id.social_item_view)
        FontIconView checkedButton;

        public SocialViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            checkedButton.setTypeface(IconResolver.getTypeface());
        }

        void bindItem(SocialLink link, int position) {
            String name = link.getId();
            String icon = settings.getIconOrKey(name);
            // Uses the link's night color when the theme's nightMode flag is set, and its normal
            // color otherwise.
            int color = settings.nightMode ? link.getNightColor() : link.getColor();
            checkedButton.setText(icon);
            checkedButton.setTextColor(color);
        }

    }
}
