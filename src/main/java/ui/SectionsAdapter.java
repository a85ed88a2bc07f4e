/*
 * Binds TagGroup rows to RecyclerView holders through ListAdapter, which diffs each submitted list
 * against the previous one with the callback below. getItemViewType reads each row's own view
 * type, onCreateViewHolder turns that type into a card holder or an empty one, and
 * onBindViewHolder fills only card holders.
 */
package ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.sunraylabs.tags_for_promo.R;
import com.welrino.tags_for_promo.view.adapter.viewholder.CardViewHolder;

import app.base.BaseViewHolder;
import app.model.TagGroup;

/**
 * The cards of a list screen: each TagGroup of view type 6 on a TagsCardView. Other rows (the
 * ad slots, view type 7) get an empty holder.
 */
public class SectionsAdapter extends ListAdapter<TagGroup, BaseViewHolder> {
    private static final int TYPE_CARD = 6;

    public SectionsAdapter() {
        super(new DiffUtil.ItemCallback<TagGroup>() {
            @Override
            public boolean areItemsTheSame(@NonNull TagGroup oldItem, @NonNull TagGroup newItem) {
                // Items match only when they are the same instance, so an equal but newly built
                // TagGroup counts as one removal plus one insertion.
                return oldItem == newItem;
            }

            @Override
            public boolean areContentsTheSame(@NonNull TagGroup oldItem, @NonNull TagGroup newItem) {
                // Returning false reports every matched item as changed, so each one is rebound
                // whenever a list is submitted.
                return false;
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_CARD) {
            return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_item_card, parent, false));
        }
        // Any other view type, including 7, gets a bare View with nothing bound to it.
        return new BaseViewHolder(new View(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Only card holders receive data; the empty holder is skipped.
        if (holder instanceof CardViewHolder) {
            ((CardViewHolder) holder).itemCardView.setCard(getItem(position));
        }
    }
}
