package app.base;

import android.view.View;

/**
 * Hears a click on a list row, with the row's adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
