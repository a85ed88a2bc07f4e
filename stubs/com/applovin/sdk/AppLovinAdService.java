/* Stand-in for the AppLovin SDK, which no registry serves: only what the app calls; no network. */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/** Every load gives a placeholder ad, on the main looper; an empty zone id fails. */
public final class AppLovinAdService {
    /** The error code given for an empty zone id. */
    public static final int INVALID_ZONE = -7;

    public void loadNextAd(AppLovinAdSize adSize, AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.adReceived(new AppLovinAd() {
        }));
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        if (TextUtils.isEmpty(zoneId)) {
            new Handler(Looper.getMainLooper()).post(() -> listener.failedToReceiveAd(INVALID_ZONE));
        } else {
            loadNextAd(AppLovinAdSize.INTERSTITIAL, listener);
        }
    }
}
