/*
 * Shows a Facebook Audience Network banner. setSizeType maps the size selector to an AdSize. The
 * first loadAd creates a hidden AdView with that size, adds it to the container and loads it with
 * a config whose listener reports errors, makes the view visible when an ad loads and forwards
 * clicks. Later calls reload only when the SDK says the current ad has been invalidated. The unit
 * id survives state saving under the key "facebookAdId".
 */
package com.fenlavo.ads.banner;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.fenlavo.ads.model.AdNetwork;
import com.fenlavo.ads.model.BaseAdController;

@Deprecated
class FacebookBanner extends BannerBase {

    /**
     * Used when setSizeType is never called, or until it is called with a value it maps.
     */
    private AdSize adSize = AdSize.BANNER_HEIGHT_50;
    private AdView adView;

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // Expects a non-null bundle; a missing key leaves adUnitId as whatever getString returns
        // for it.
        adUnitId = savedInstanceState.getString("facebookAdId");
    }

    @Override
    public void saveState(Bundle outState) {
        outState.putString("facebookAdId", adUnitId);
    }

    @Override
    public BaseAdController setSizeType(int sizeType) {

        // Values other than 1, 3, 0 and -1 keep the previous adSize, yet they are still stored as
        // sizeType in the base class. For example, setSizeType(2) right after construction leaves
        // the 50-dp banner in place.
        switch (sizeType) {
            case 1:
                adSize = AdSize.BANNER_HEIGHT_90;
                break;
            case 3:
                adSize = AdSize.RECTANGLE_HEIGHT_250;
                break;
            case -1:
            case 0:
                adSize = AdSize.BANNER_HEIGHT_50;
                break;
        }
        return super.setSizeType(sizeType);
    }

    @Override
    public void loadAd(ViewGroup container) {

        if (isAdUnitIdEmpty()) {
            notifyError(-3, "adId or placementId is null or empty");
            return;
        }

        // The size is fixed when the view is built, so calling setSizeType after the first load
        // does not change an existing view.
        if (adView == null) {

            adView = new AdView(container.getContext(), adUnitId, adSize);
            adView.setVisibility(View.GONE);
            container.addView(adView, createLayoutParams());
            container.requestLayout();

            AdView.AdViewLoadConfigBuilder adViewLoadConfigBuilder = buildAdConfig(adView);

            adView.loadAd(adViewLoadConfigBuilder.build());

        } else {
            // If the ad has not been invalidated, the call does nothing: there is no reload, no
            // layout request and no callback.
            if (adView.isAdInvalidated()) {
                container.requestLayout();
                AdView.AdViewLoadConfigBuilder adViewLoadConfigBuilder = buildAdConfig(adView);
                adView.loadAd(adViewLoadConfigBuilder.build());
            }
        }
    }

    public AdView.AdViewLoadConfigBuilder buildAdConfig(AdView adView) {
        return adView.buildLoadAdConfig()
                .withAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError error) {
                        int code = error.getErrorCode();
                        // The message is built from the numeric code alone, not from the SDK's
                        // error text.
                        notifyError(code, "FacebookAudienceNetwork: " + code);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Here adView is the buildAdConfig parameter, which is the view that this
                        // config will load.
                        adView.setVisibility(View.VISIBLE);
                        notifyLoaded();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        if (listener != null) {
                            listener.onClicked();
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
    }

    @Override
    public AdNetwork getAdType() {
        return AdNetwork.FACEBOOK;
    }

    @Override
    public void destroy() {
        // The listener is cleared only when a view exists; calling destroy before any load leaves
        // the listener set.
        if (adView != null) {
            adView.destroy();
            adView = null;
            listener = null;
        }
    }
}
