/*
 * Empty hooks that a screen's ad listener overrides selectively. AdCallbacks extends this class
 * and keeps its loading state in onLoadStarted, onLoaded and onError.
 */
package app.ads;

import android.view.View;

import com.fenlavo.ads.model.AdNetwork;
import com.fenlavo.ads.model.AdsError;

/**
 * What a screen hears of its banner or interstitial; every hook does nothing unless overridden.
 */
public abstract class BannerListener {

    public void onError(AdsError error) {
    }

    public void onLoadingChanged(boolean isLoading) {
    }

    public void onAvailabilityChanged(boolean isEnabled) {
    }

    public void onLoadStarted() {
    }

    /**
     * AdCallbacks overrides this to mark the ad loaded and then call onAdLoaded; its onShown
     * likewise calls onAdShown.
     */
    public void onLoaded() {
    }

    public void onShown() {
    }

    public void onDismissed() {
    }

    public void onAdLoaded() {
    }

    public void onAdShown() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }

    public void onImpression(View view, AdNetwork network) {
    }
}
