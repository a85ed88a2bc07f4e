/* Stand-in for the Yandex Mobile Ads SDK, which no registry serves: only what the app calls; no network. */
package com.yandex.mobile.ads.nativeads;

/** A placeholder ad: binding writes the title "Ad"; the media view shows its own placeholder. */
public class NativeAd {
    NativeAd() {
    }

    public void bindNativeAd(NativeAdViewBinder binder) {
        if (binder.titleView != null) {
            binder.titleView.setText("Ad");
        }
    }
}
