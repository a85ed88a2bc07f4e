/*
 * Shows strings as rows numbered from 1 by their position. Callers replace the whole list through
 * setItems, which then redraws every row.
 */
package app.onboarding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.consent2.LayoutIds;
import app.consent2.ViewIds;

public class NumberedListAdapter extends RecyclerView.Adapter<NumberedListAdapter.NumberedViewHolder>{

    private final List<String> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(NumberedViewHolder holder, int position) {
        String item = items.get(position);
        // Concatenation runs left to right, so position + 1 is summed first: position 0 holding
        // "Cookies" shows "1. Cookies".
        holder.label.setText(position + 1 + ". " + item);
    }

    @Override
    public NumberedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(LayoutIds.item_numbered, parent, false);
        return new NumberedViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<String> values){
        items.clear();

        // A null or empty list leaves the adapter empty rather than failing, and the values are
        // copied, so later changes to the caller's list do not show.
        if (values != null && !values.isEmpty())
            items.addAll(values);

        notifyDataSetChanged();
    }

    class NumberedViewHolder extends RecyclerView.ViewHolder {

        TextView label;

        NumberedViewHolder(View itemView) {
            super(itemView);
            this.label = itemView.findViewById(ViewIds.numbered_text);
        }
    }
}
