/*
 * Loads and shows an AdMob interstitial for InterstitialManager. loadAd requests at once when the
 * AdMob network reports initialized; otherwise it waits through subscribeToAdResults for that
 * network's ready event. The ad field is the only readiness flag: the load callback sets it, and a
 * show, a show failure or release clears it. After a dismissal the adapter requests a fresh ad
 * with the saved application context, so a loaded ad is normally waiting for the next show.
 */
package app.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.fenlavo.ads.model.AdNetwork;
import io.reactivex.disposables.Disposable;
import app.ads.AdManager;

class AdMobInterstitial extends BaseInterstitial {

    /**
     * Application context saved by loadAd so that the dismissal callback can reload later; release
     * clears it.
     */
    private Context context;
    /**
     * Set only in onAdLoaded; a non-null value is what isAdLoaded reports as ready.
     */
    private InterstitialAd ad;

    @Override
    public AdNetwork getAdType() {
        return AdNetwork.ADMOB;
    }

    @Override
    void release() {
        disposeAll();
        ad = null;
        context = null;
    }

    @Override
    protected void showAd(Activity activity) throws Throwable {
        // A missing activity is reported with code -6 instead of reaching the SDK call.
        if (activity == null) {
            notifyError(-6, "activity is null");
            return;
        }

        ad.show(activity);
    }

    @Override
    public boolean isAdLoaded() {
        return ad != null;
    }

    @Override
    void loadAd(Activity activity) {
        // An empty unit id and a null activity are both reported with the same code -3 message.
        if (isAdUnitIdEmpty() || activity == null) {
            notifyError(-3, "adId or placementId is null or empty");
            return;
        }

        context = activity.getApplicationContext();

        // When the network is not yet initialized, both a timeout task and an event subscription
        // are kept. Whichever fires first ends the wait, because subscribeToAdResults disposes
        // both on a matching event.
        boolean admobEnabled = AdManager.getInstance().getNetworks().getAdmobNetwork().isInitialized();
        if (admobEnabled) {
            loadInterstitial(context);
        } else {
            Disposable disposableTimeout = createTimeoutTask();
            Disposable disposableResult = subscribeToAdResults(new Callback() {
                @Override
                public void onComplete() {
                    loadInterstitial(context);
                }
            });
            addDisposable(disposableTimeout);
            addDisposable(disposableResult);
        }
    }

    private void loadInterstitial(Context context) {
        try {
            // No request is made while an ad is held, so a reload never drops an unshown ad. Any
            // exception, including one from building the request, goes to notifyFailure.
            if (ad == null) {
                final AdRequest request = AdManager.getInstance()
                        .getNetworks()
                        .getAdmobNetwork()
                        .createAdRequest()
                        .build();
                final InterstitialAdLoadCallback callback = createLoadCallback();
                InterstitialAd.load(context, getAdUnitId(), request, callback);
            }
        } catch (Throwable e) {
            notifyFailure(e);
        }
    }

    // Create the callback.
    private InterstitialAdLoadCallback createLoadCallback() {

        return new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The ad is stored before the listener is told, so a listener that checks
                // isAdLoaded inside onLoaded already sees true.
                ad = interstitialAd;

                if (listener != null) {
                    listener.onLoaded();
                }

                // Set the ad's fullscreen callback.
                interstitialAd.setFullScreenContentCallback(getFullScreenCallback());
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                int code = loadAdError.getCode();
                String message = loadAdError.getMessage();
                notifyError(code, message);
            }
        };
    }

    // Create the callback.
    private FullScreenContentCallback getFullScreenCallback() {
        return new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                if (listener != null) {
                    listener.onDismissed();
                }

                // Clearing before the reload is required, because loadInterstitial requests
                // nothing while ad is non-null.
                ad = null;
                // reload
                loadInterstitial(context);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                ad = null;
                final int code = adError.getCode();
                final String message = adError.getMessage();
                notifyError(code, message);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                if (listener != null) {
                    listener.onShown();
                }

                // Cleared once displayed so the same ad cannot be shown twice; a later show
                // reports "Ad is not loaded" until the reload after dismissal completes.
                ad = null;
            }
        };
    }
}
