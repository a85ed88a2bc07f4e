/*
 * Supplies an endlessly looping list of option strings to a circular recycler view, copied once
 * from the consent settings when the adapter is built. The view is told there are
 * Integer.MAX_VALUE positions, and each bound position is folded back onto the real list by
 * modulo, while getRealCount gives the loop logic the true size.
 */
package app.onboarding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlavo.onboarding.view.widget.circular.CircleRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.consent2.ConsentManager;
import app.consent2.LayoutIds;
import app.consent2.ViewIds;

public class CarouselAdapter extends RecyclerView.Adapter<CarouselAdapter.CarouselViewHolder> implements CircleRecyclerView.LoopAdapter {

    private final List<String> items = new ArrayList<>();

    public CarouselAdapter() {
        items.addAll(ConsentManager.INSTANCE.getSettings().getOptions());
    }

    @Override
    public int getRealCount() {
        return items.size();
    }

    // Positions wrap around the real items, since the list is looped endlessly
    public String getItem(int position) {
        // With 3 options, position 7 gives 7 % 3 = 1, the second option; with no options this
        // modulo throws ArithmeticException.
        int pos = position % items.size();
        return items.get(pos);
    }

    @Override
    public void onBindViewHolder(CarouselViewHolder holder, int position) {
        final String item = getItem(position);
        holder.titleView.setText(item);
    }

    @Override
    public int getItemCount() {
        // The largest int lets the view keep scrolling as though the list never ends.
        return Integer.MAX_VALUE;
    }

    @Override
    public CarouselViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(LayoutIds.item_carousel, parent, false);
        return new CarouselViewHolder(view);
    }

    class CarouselViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        CarouselViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(ViewIds.carousel_text);
        }
    }
}
