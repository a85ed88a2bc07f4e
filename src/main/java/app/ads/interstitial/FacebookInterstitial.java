/*
 * Wraps a Facebook Audience Network interstitial. loadAd creates one ad object with the
 * application context, and requestAd attaches a listener and starts the load. Load, show, dismiss,
 * click and error callbacks are passed on to the listener. Unlike the other adapters it does not
 * wait for network initialization, and it overrides showIfReady to do nothing when no ad is ready.
 */
package app.ads.interstitial;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.fenlavo.ads.model.AdNetwork;
import com.fenlavo.ads.model.AdsError;

@Deprecated
class FacebookInterstitial extends BaseInterstitial {

    private InterstitialAd ad;

    @Override
    public AdNetwork getAdType() {
        return AdNetwork.FACEBOOK;
    }

    @Override
    void release() {
        // destroy is called on the held ad before the reference is dropped; a later loadAd then
        // builds a new one.
        if (ad != null) {
            ad.destroy();
        }
        ad = null;
    }

    @Override
    protected void showAd(Activity activity) throws Throwable {
        ad.show();
    }

    @Override
    public boolean isAdLoaded() {
        // The object exists from creation, before loading finishes, so readiness also needs the
        // SDK's own loaded flag.
        return ad != null && ad.isAdLoaded();
    }

    @Override
    void loadAd(Activity activity) {
        if (isAdUnitIdEmpty() || activity == null) {
            notifyError(-3, "adId or placementId is null or empty");
            return;
        }

        // Only the first call creates and requests an ad; while the object exists, further loadAd
        // calls request nothing.
        if (ad == null) {
            ad = new InterstitialAd(activity.getApplicationContext(), adUnitId);
            requestAd();
        }
    }

    private InterstitialAdListener createListener() {
        return new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if (listener != null) {
                    listener.onShown();
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Destroys the ad object the SDK passes in before the listener hears of the
                // dismissal.
                ad.destroy();

                if (listener != null) {
                    listener.onDismissed();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (listener != null) {
                    // SDK errors are wrapped with this network's type and the SDK's own code and
                    // message.
                    AdsError error = new AdsError(getAdType(), adError.getErrorCode(), adError.getErrorMessage());
                    listener.onError(error);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (listener != null) {
                    listener.onLoaded();
                }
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
        };
    }

    protected void requestAd() {
        // Copied to a local so that the null check and the builder use the same reference.
        final InterstitialAd ad = this.ad;
        if (ad == null) {
            notifyError(-1, "Ad is not loaded");
            return;
        }

        try {
            final InterstitialAd.InterstitialAdLoadConfigBuilder builder = ad.buildLoadAdConfig()
                    .withAdListener(createListener());

            this.ad.loadAd(builder.build());
        } catch (Throwable e) {
            // With no listener set, a load failure is only printed as a stack trace.
            if (listener != null) {
                AdsError error = new AdsError(getAdType(), -1, e.toString());
                listener.onError(error);
            } else {
                e.printStackTrace();
            }
        }
    }

    @Override
    void showIfReady(Activity activity) {
        // When no ad is ready the call returns without notifying anyone, whereas the base version
        // reports "Ad is not loaded".
        if (isAdLoaded()) {
            try {
                showAd(activity);
            } catch (Throwable e) {
                if (listener != null) {
                    AdsError error = new AdsError(getAdType(), -1, e.toString());
                    listener.onError(error);
                } else {
                    e.printStackTrace();
                }
            }
        }
    }
}
