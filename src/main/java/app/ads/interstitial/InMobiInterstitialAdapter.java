/*
 * Adapts an InMobi interstitial to BaseInterstitial. loadAd checks whether the InMobi network is
 * enabled, then either loads at once or waits for its ready event through subscribeToAdResults.
 * createAndLoad builds one InMobiInterstitial per adapter from the numeric placement id and calls
 * load on every pass. The event listener turns InMobi callbacks into listener calls and errors.
 * Readiness comes from the SDK's isReady rather than a stored field.
 */
package app.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.fenlavo.ads.model.AdNetwork;
import io.reactivex.disposables.Disposable;
import app.ads.AdManager;

import java.util.Map;

class InMobiInterstitialAdapter extends BaseInterstitial {

    /**
     * Created lazily by createAndLoad and dropped by release, which first clears the SDK listener.
     */
    private InMobiInterstitial interstitial;

    @Override
    public AdNetwork getAdType() {
        return AdNetwork.INMOBI;
    }

    @Override
    void release() {
        disposeAll();

        if (interstitial != null) {
            try {
                // Clearing the listener may throw inside the SDK; the exception is swallowed so
                // that the reference is still dropped.
                interstitial.setListener(null);
            } catch (Throwable e) {
                // ignored
            }
            interstitial = null;
        }
    }

    @Override
    protected void showAd(Activity activity) throws Throwable {
        interstitial.show();
    }

    @Override
    public boolean isAdLoaded() {
        return interstitial != null && interstitial.isReady();
    }

    @Override
    void loadAd(Activity activity) {
        if (isAdUnitIdEmpty() || activity == null) {
            notifyError(-3, "adId or placementId is null or empty");
            return;
        }

        // Unlike the other adapters, this checks isEnabled on the network rather than
        // isInitialized.
        boolean inMobiEnabled = AdManager.getInstance()
                .getNetworks()
                .getInMobiNetwork()
                .isEnabled();

        final Context context = activity.getApplicationContext();

        if (inMobiEnabled) {
            createAndLoad(context);
        } else {
            Disposable disposableTimeout = createTimeoutTask();
            Disposable disposableResult = subscribeToAdResults(new Callback() {

                @Override
                public void onComplete() {
                    createAndLoad(context);
                }
            });
            addDisposable(disposableTimeout);
            addDisposable(disposableResult);
        }
    }

    protected void createAndLoad(Context context) {
        try {
            if (interstitial == null) {
                // The unit id must parse as a long. Text such as "abc" throws
                // NumberFormatException, which the catch sends to notifyFailure.
                final long placementId = Long.valueOf(getAdUnitId());
                interstitial = new InMobiInterstitial(context, placementId, createListener());
            }

            // load runs on each call and reuses the existing object when one was already built.
            interstitial.load();
        } catch (Throwable e) {
            notifyFailure(e);
        }
    }

    private InterstitialAdEventListener createListener() {

        return new InterstitialAdEventListener() {

            @Override
            public void onAdLoadSucceeded(@NonNull InMobiInterstitial ad) {
                super.onAdLoadSucceeded(ad);
                // The interstitial is now ready to be shown
                // on screen at an appropriate time.

                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onAdLoadFailed(@NonNull InMobiInterstitial ad, @NonNull InMobiAdRequestStatus status) {
                super.onAdLoadFailed(ad, status);

                // The error code is the position of the status enum constant, not a number
                // supplied by the SDK.
                final int code = status.getStatusCode().ordinal();
                final String message = status.getMessage();

                notifyError(code, message);
            }

            public void onAdDisplayed(@NonNull InMobiInterstitial ad) {
                super.onAdDisplayed(ad);

                if (listener != null) {
                    listener.onShown();
                }
            }

            public void onAdFetchSuccessful(@NonNull InMobiInterstitial ad, @NonNull AdMetaInfo info) {
                super.onAdFetchSuccessful(ad, info);
            }

            // A fetch failure is reported the same way as a load failure, with the same ordinal
            // code; unlike the other callbacks it does not call super.
            public void onAdFetchFailed(@NonNull InMobiInterstitial ad, @NonNull InMobiAdRequestStatus request) {
                final int code = request.getStatusCode().ordinal();
                final String message = request.getMessage();

                notifyError(code, message);
            }

            public void onAdDismissed(@NonNull InMobiInterstitial ad) {
                super.onAdDismissed(ad);

                if (listener != null) {
                    listener.onDismissed();
                }
            }

            // Any interaction is reported to the listener as a click.
            public void onAdInteraction(@NonNull InMobiInterstitial ad, @NonNull Map<Object, Object> params) {
                super.onAdInteraction(ad, params);

                if (listener != null) {
                    listener.onClicked();
                }
            }

            public void onUserWillLeaveApplication(@NonNull InMobiInterstitial ad) {
                super.onUserWillLeaveApplication(ad);
            }

            public void onRewardsUnlocked(@NonNull InMobiInterstitial ad, @NonNull Map<Object, Object> params) {
                super.onRewardsUnlocked(ad, params);
            }
        };
    }
}
