package app.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The holder every list of the app extends; a bare one serves as an empty row.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Clicks on the row go to the listener with the row's current position; null removes it.
     */
    public BaseViewHolder setListener(OnItemClickListener listener) {
        itemView.setOnClickListener(listener == null ? null
                : v -> listener.onItemClick(v, getAdapterPosition()));
        return this;
    }
}
