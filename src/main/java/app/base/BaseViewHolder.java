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
}
