/* Stand-in for the Facebook Audience Network SDK, which no registry serves: only what the app calls; no network. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/** Banner view: a grey box with the word "Ad". A load reports to its listener on the main looper. */
public class AdView extends TextView implements Ad {
    /**
     * Unlike the real AdView, a layout that renders ads, this banner is a plain TextView.
     */
    private final String placementId;
    private boolean loaded;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.GRAY);
        setMinHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(AdViewLoadConfig config) {
        AdListener listener = ((AdViewLoadConfigBuilder) config).listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            // Only an empty placement id fails; any other id loads without a network request.
            if (TextUtils.isEmpty(placementId)) {
                listener.onError(this, new AdError(AdError.INTERNAL_ERROR_CODE, "Invalid placement id"));
            } else {
                loaded = true;
                listener.onAdLoaded(this);
                // The impression is logged right after the load, whether or not the view is on
                // screen, where the real SDK waits until the ad is seen.
                listener.onLoggingImpression(this);
            }
        });
    }

    public boolean isAdInvalidated() {
        return !loaded;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    public interface AdViewLoadConfig {
    }

    public final class AdViewLoadConfigBuilder implements AdViewLoadConfig {
        private AdListener listener;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return this;
        }
    }
}
