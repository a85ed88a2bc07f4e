/* Stand-in for the Yandex Mobile Ads SDK, which no registry serves: only what the app calls; no network. */
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MobileAds {
    private MobileAds() {
    }

    public static void setUserConsent(boolean consent) {
    }

    /** Completes at once, on the main looper. */
    public static void initialize(Context context, InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onInitializationCompleted);
    }
}
