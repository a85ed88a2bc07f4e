/*
 * Loads and shows AppLovin interstitials through one interstitial dialog bound to the SDK
 * instance. loadAd waits until the AppLovin network reports initialized, either directly or
 * through subscribeToAdResults. prepareAndLoad then builds the SDK handle and dialog once and asks
 * for an ad. The received ad stays in a field until showAd renders it in the dialog and clears it.
 * SDK callbacks reach the listener through MainThread.post, and hiding an ad requests the next one
 * at once.
 */
package app.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.fenlavo.ads.model.AdNetwork;
import app.core2.MainThread;
import io.reactivex.disposables.Disposable;
import app.ads.AdManager;

class AppLovinInterstitial extends BaseInterstitial {

    /**
     * Kept across release; only the dialog is dropped, so prepareAndLoad builds a new dialog
     * afterwards.
     */
    private AppLovinSdk sdk;
    private AppLovinInterstitialAdDialog dialog;
    /**
     * Ad from the last adReceived; showAd and release clear it.
     */
    private AppLovinAd ad;

    @Override
    public AdNetwork getAdType() {
        return AdNetwork.APPLOVIN;
    }

    /**
     * Always true, so InterstitialManager.showNext loads this adapter instead of skipping it
     * through onShowNext.
     */
    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    void release() {
        disposeAll();

        ad = null;
        // The listeners are detached before the reference is dropped, so the old dialog no longer
        // calls back into this adapter.
        if (dialog != null) {
            dialog.setAdClickListener(null);
            dialog.setAdDisplayListener(null);
            dialog.setAdLoadListener(null);
            dialog.setAdVideoPlaybackListener(null);
        }
        dialog = null;
    }

    @Override
    protected void showAd(Activity activity) throws Throwable {
        // The ad is handed to the dialog and then forgotten. isAdLoaded stays false until adHidden
        // triggers loadNextAd and a new ad arrives.
        dialog.showAndRender(ad);
        ad = null;
    }

    @Override
    public boolean isAdLoaded() {
        return dialog != null && ad != null;
    }

    @Override
    void loadAd(Activity activity) {
        if (isAdUnitIdEmpty() || activity == null) {
            notifyError(-3, "adId or placementId is null or empty");
            return;
        }

        Context context = activity.getApplicationContext();

        boolean appLovinEnabled = AdManager.getInstance().getNetworks().getAppLovinNetwork().isInitialized();
        if (appLovinEnabled) {
            prepareAndLoad(context);
        } else {
            Disposable disposableTimeout = createTimeoutTask();
            Disposable disposableResult = subscribeToAdResults(new Callback() {
                @Override
                public void onComplete() {
                    prepareAndLoad(context);
                }
            });
            addDisposable(disposableTimeout);
            addDisposable(disposableResult);
        }
    }

    private AppLovinAdLoadListener createLoadListener() {
        return new AppLovinAdLoadListener() {

            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                // The field is set directly in the SDK callback, but the listener notice is
                // posted, so isAdLoaded can report true a little before onLoaded is delivered.
                ad = appLovinAd;

                MainThread.post(new Runnable() {

                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onLoaded();
                        }
                    }
                });
            }

            @Override
            public void failedToReceiveAd(int errorCode) {

                MainThread.post(new Runnable() {

                    @Override
                    public void run() {
                        // The network supplies only a code, so the message passed is null.
                        notifyError(errorCode, null);
                    }
                });
            }
        };
    }

    private void prepareAndLoad(Context context) {
        // Setup runs once. After release clears the dialog, the SDK handle and a new dialog with
        // fresh listeners are obtained again.
        if (sdk == null || dialog == null) {

            sdk = AppLovinSdk.getInstance(context);
            dialog = AppLovinInterstitialAd.create(sdk, context);
            dialog.setAdDisplayListener(new AppLovinAdDisplayListener() {

                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    MainThread.post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onShown();
                            }
                        }
                    });
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    MainThread.post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onDismissed();
                            }

                            // Preloads the following ad right after dismissal, so a later show can
                            // succeed without another loadAd.
                            loadNextAd();
                        }
                    });
                }
            });
            dialog.setAdClickListener(new AppLovinAdClickListener() {

                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    MainThread.post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onClicked();
                            }
                        }
                    });
                }
            });
        }

        // An ad is requested on every call, including when the dialog already existed.
        loadNextAd();
    }

    protected void loadNextAd() {
        if (sdk != null) {

            final AppLovinAdLoadListener listener = createLoadListener();

            // An empty unit id loads a generic interstitial-size ad; any other id is used as the
            // zone id.
            if (TextUtils.isEmpty(getAdUnitId())) {
                sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, listener);
            } else {
                sdk.getAdService().loadNextAdForZoneId(getAdUnitId(), listener);
            }

        } else {
            // sdk is set only in prepareAndLoad and never cleared, so this branch means setup has
            // not run yet.
            notifyError(-1, "Ad is not loaded");
        }
    }
}
