/*
 * Binds a list item holding a native ad view; after each load it shows a label in the ad's layout
 * naming the network and the load time.
 */
package ads.nativead;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlavo.ads.model.AdLoadListener;
import com.fenlavo.ads.model.AdNetwork;
import com.fenlavo.ads.model.AdViewHolder;
import com.fenlavo.ads.nativead.ItemNativeAdsView;

import app.base.BaseViewHolder;
import com.sunraylabs.tags_for_promo.R;

public class NativeAdViewHolder extends BaseViewHolder {

    public ItemNativeAdsView adView;

    public NativeAdViewHolder(View itemView) {
        super(itemView);
        adView = itemView.findViewById(R.id.native_ads);
    }

    /**
     * The listener stops silently if the holder, its view or a view with id label is missing.
     * Otherwise the label shows the network's enum name, a space and System.currentTimeMillis().
     */
    public NativeAdViewHolder bindAd() {
        adView.setAdLoadListener(new AdLoadListener() {
            @Override
            public void onAdLoaded(AdViewHolder vh) {

                if (vh == null) return;

                AdNetwork type = vh.getAdType();
                View view = vh.getView();

                if (view == null) return;

                TextView label = view.findViewById(R.id.label);
                if (label == null) return;

                label.setVisibility(View.VISIBLE);
                label.setText(type.name() + " " + System.currentTimeMillis());
            }
        });
        return this;
    }

    /**
     * attachToRoot is false, so the parent supplies layout params without the view being added to
     * it.
     */
    public static View inflate2(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_native_ads, parent, false);
    }
}
