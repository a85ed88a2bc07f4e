/* Stand-in for the Yandex Mobile Ads SDK, which no registry serves: only what the app calls; no network. */
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;

/** Banner view: a grey box with the word "Ad". A load reports to the listener on the main looper. */
public class BannerAdView extends TextView {
    private String adUnitId;
    private BannerAdEventListener listener;

    public BannerAdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.GRAY);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        setMinHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            BannerAdEventListener l = listener;
            if (l == null) {
                return;
            }
            if (TextUtils.isEmpty(adUnitId)) {
                l.onAdFailedToLoad(new AdRequestError(AdRequestError.INVALID_REQUEST, "Invalid ad unit id"));
            } else {
                l.onAdLoaded();
                l.onImpression(null);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
