package app.base;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The adapter every list of the app extends: keeps the row click listener its holders report to.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public OnItemClickListener getListener() {
        return listener;
    }
}
