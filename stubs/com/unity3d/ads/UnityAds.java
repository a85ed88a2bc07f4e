/* Stand-in for the Unity Ads SDK, which no registry serves: only what the app calls; no network. */
package com.unity3d.ads;

import android.app.Activity;
import android.text.TextUtils;

public final class UnityAds {
    private UnityAds() {
    }

    /** Any named placement is ready at once. */
    public static boolean isReady(String placementId) {
        return !TextUtils.isEmpty(placementId);
    }

    /** The app registers no Unity ads listener, so showing has nothing to report to. */
    public static void show(Activity activity, String placementId) {
    }
}
