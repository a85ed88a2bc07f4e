/* Stand-in for the Unity Ads SDK, which no registry serves: only what the app calls; no network. */
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/** Loading gives a grey box with the word "Ad", loaded and then shown, on the main looper. */
public final class UnityBanners {
    private static IUnityBannerListener listener;

    private UnityBanners() {
    }

    public static void setBannerListener(IUnityBannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void loadBanner(Activity activity, String placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            IUnityBannerListener l = listener;
            if (l == null) {
                return;
            }
            if (TextUtils.isEmpty(placementId)) {
                l.onUnityBannerError("Invalid placement id");
                return;
            }
            TextView view = new TextView(activity);
            view.setText("Ad");
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.GRAY);
            l.onUnityBannerLoaded(placementId, view);
            l.onUnityBannerShow(placementId);
        });
    }

    public static void destroy() {
    }
}
