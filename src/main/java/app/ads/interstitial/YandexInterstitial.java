/*
 * Loads and shows a Yandex Mobile Ads interstitial. loadAd waits until the Yandex network is
 * initialized, either directly or through subscribeToAdResults. initAndLoad then builds one
 * InterstitialAd with the unit id and an event listener and requests an ad. SDK events map onto
 * listener calls, and load failures go to notifyError with the SDK code and description. The ad
 * object lives until release detaches the listener and destroys it.
 */
package app.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.fenlavo.ads.model.AdNetwork;
import io.reactivex.disposables.Disposable;
import app.ads.AdManager;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;

class YandexInterstitial extends BaseInterstitial {

    private InterstitialAd ad;

    @Override
    public AdNetwork getAdType() {
        return AdNetwork.YANDEX;
    }

    @Override
    void release() {
        // The listener is removed before destroy so that no event arrives for a destroyed ad.
        if (ad != null) {
            ad.setInterstitialAdEventListener(null);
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
        // The object exists from creation, so readiness also needs the SDK's isLoaded.
        return ad != null && ad.isLoaded();
    }

    @Override
    void loadAd(Activity activity) {
        if (isAdUnitIdEmpty() || activity == null) {
            notifyError(-3, "adId or placementId is null or empty");
            return;
        }

        boolean yandexEnabled = AdManager.getInstance()
                .getNetworks()
                .getYandexNetwork()
                .isInitialized();

        // Only the application context is kept for the SDK object, not the activity itself.
        final Context context = activity.getApplicationContext();

        if (yandexEnabled) {
            initAndLoad(context);
        } else {
            Disposable disposableTimeout = createTimeoutTask();
            Disposable disposableResult = subscribeToAdResults(new Callback() {
                @Override
                public void onComplete() {
                    initAndLoad(context);
                }
            });
            addDisposable(disposableTimeout);
            addDisposable(disposableResult);
        }
    }

    protected void initAndLoad(Context context) {
        try {
            // Only the first call after creation or release builds and requests an ad. While the
            // object exists, a further call does nothing, so a dismissed ad is not reloaded here.
            if (ad == null) {
                ad = new InterstitialAd(context);
                ad.setAdUnitId(getAdUnitId());
                ad.setInterstitialAdEventListener(new InterstitialAdEventListener() {
                    @Override
                    public void onAdLoaded() {
                        if (listener != null) {
                            listener.onLoaded();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(com.yandex.mobile.ads.common.AdRequestError adRequestError) {
                        final int code = adRequestError.getCode();
                        final String message = adRequestError.getDescription();

                        notifyError(code, message);
                    }

                    @Override
                    public void onAdShown() {
                        if (listener != null) {
                            listener.onShown();
                        }
                    }

                    @Override
                    public void onAdDismissed() {
                        if (listener != null) {
                            listener.onDismissed();
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        if (listener != null) {
                            listener.onClicked();
                        }
                    }

                    @Override
                    public void onLeftApplication() {
                    }

                    @Override
                    public void onReturnedToApplication() {
                    }

                    @Override
                    public void onImpression(@Nullable ImpressionData impressionData) {
                    }
                });
                // The request is made after the listener is attached, so the load result is not
                // missed.
                requestAd();
            }
        } catch (Throwable e) {
            notifyFailure(e);
        }
    }

    protected void requestAd() {
        final InterstitialAd ad = this.ad;
        // No request is made for a missing object or for one that already holds a loaded ad.
        if (ad == null || ad.isLoaded()) {
            return;
        }

        final AdRequest request = AdManager.getInstance()
                .getNetworks()
                .getYandexNetwork()
                .createAdRequest();

        this.ad.loadAd(request);
    }
}
