/*
 * Shows hashtags with a view holder, drawing each in the color fixed at construction. setTags
 * keeps the caller's list rather than copying it, so refresh redraws after that list is changed
 * elsewhere.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrino.tags_for_promo.view.adapter.viewholder.TagViewHolder;
import com.sunraylabs.tags_for_promo.R;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseRecyclerAdapter;
import app.model.Hashtag;

public class TagAdapter extends BaseRecyclerAdapter<TagViewHolder> {

    /**
     * Empty until setTags is called.
     */
    private List<Hashtag> tags = new ArrayList<>();
    private final int color;

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public TagAdapter(int color) {
        this.color = color;
    }

    public final Hashtag getTag(int position) {
        return tags.get(position);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        // Every row uses the same color.
        holder.bindTag(getTag(position), color);
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.vh_item_tag, parent, false);
        return new TagViewHolder(v);
    }

    public final void setTags(List<Hashtag> tags) {
        // Null becomes an empty list so getItemCount and getTag never meet a null list.
        this.tags = tags == null ? new ArrayList<>() : tags;
        notifyDataSetChanged();
    }
}
