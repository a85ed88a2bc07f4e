/*
 * Onboarding screen 10 shows the consent options in a looping carousel that snaps an item to the
 * center and shakes once after its view is built. When attach is called, the centered item is
 * parsed as an integer code and handed to the host under key "1"; a non-numeric item makes the
 * carousel shake again and nothing is reported.
 */
package app.onboarding;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenlavo.onboarding.view.widget.circular.CircleRecyclerView;

import app.carousel.CarouselViewMode;
import app.consent2.LayoutIds;
import app.consent2.ViewIds;

@Deprecated
public class CircleCarouselFragment extends OnboardingFragment {

    private CircleRecyclerView carousel;

    private CarouselAdapter adapter;

    @Override
    public void attach() {
        // This position is in the adapter's endless range, which getItem folds back onto the real
        // options.
        int position = carousel.getPosition();
        OnboardingHost host = getScreenHost();
        String item = adapter.getItem(position);

        if (host != null){
            try {
                // Non-numeric text throws NumberFormatException and leads to the shake below
                // instead of completion.
                int code = Integer.valueOf(item);

                Bundle data = new Bundle();
                data.putInt("1", code);
                host.onScreenCompleted(getScreenId(), data);

            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                shakeView(carousel, 1500);
            }
        }
    }

    @Override
    public int getScreenId() {
        return 10;
    }

    public void shakeView(View v, long duration)
    {
        // The pixel offsets swing left and right with shrinking size and end at 0, so the view
        // settles where it began.
        ObjectAnimator oa = ObjectAnimator.ofFloat(
                v, "translationX",
                0,25,-25,25,-25,15,-15,6,-6,0);
        oa.setDuration(duration);
        oa.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_carousel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        carousel =  view.findViewById(ViewIds.carousel);
        LinearLayoutManager manager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
        carousel.setLayoutManager(manager);
        CarouselViewMode viewMode = new CarouselViewMode();
        carousel.setViewMode(viewMode);
        // Center forcing gives attach one centered item to read, and looping matches the adapter's
        // endless item count.
        carousel.setNeedCenterForce(true);
        carousel.setNeedLoop(true);

        adapter = new CarouselAdapter();
        carousel.setAdapter(adapter);

        carousel.setOnCenterItemClickListener(new CircleRecyclerView.OnCenterItemClickListener() {
            @Override
            public void onCenterItemClick(View view) {
            }
        });

        shakeView(carousel, 1500);
    }
}
