/*
 * Shows one cell per cursor row. The mapper turns a row into a Category only when its cell is
 * bound, so rows are never all loaded at once. Only setCursor refreshes the list. A click on a
 * cell's checked button goes to the base adapter's listener with the position the holder has at
 * that moment.
 */
package app.ui;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.sunraylabs.tags_for_promo.R;
import com.welrino.tags_for_promo.model.local.Category;
import com.welrino.tags_for_promo.view.adapter.viewholder.CategoryViewHolder;

import app.base.BaseRecyclerAdapter;
import app.db.CursorMapper;

/**
 * The catalog's categories, one cell per cursor row, mapped to a Category when bound; three
 * cells share a row.
 */
public class CategoryAdapter extends BaseRecyclerAdapter<CategoryViewHolder> {
    private CursorMapper<Category> mapper;
    private Cursor cursor;

    /**
     * Does not refresh the list, so cells bound before the mapper is set get a null Category until
     * the next setCursor.
     */
    public void setCategories(CursorMapper<Category> mapper) {
        this.mapper = mapper;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    /** Null without a cursor, a mapper, or a row at the position. */
    public Category getItem(int position) {
        // moveToPosition moves the cursor itself, so the mapper reads the row just reached, and
        // the cursor is left there after each call.
        if (cursor == null || mapper == null || !cursor.moveToPosition(position)) return null;
        return mapper.map(cursor);
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_item_category, parent, false);
        // The holder gets a third of the parent's width, for example 360 for a parent 1080 pixels
        // wide.
        final CategoryViewHolder holder = new CategoryViewHolder(view, parent.getWidth() / 3);
        holder.checkedButton.setOnClickListener(v -> {
            // The position is read at click time, so it follows later moves; it is NO_POSITION
            // (-1) while the holder is being removed.
            if (getListener() != null) getListener().onItemClick(v, holder.getAdapterPosition());
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        holder.bindCategory(getItem(position));
    }
}
