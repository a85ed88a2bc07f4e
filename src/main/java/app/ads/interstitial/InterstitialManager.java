/*
 * Chooses and drives one interstitial network at a time. registerAdapters builds an adapter for
 * each configured network, in settings order, and stores it in a map and a queue. attach stores
 * the activity and subscribes to the availability check, whose result either starts loading the
 * queue head or releases every adapter. showNext releases all adapters, then loads the head or a
 * forced network; onShowNext from an adapter drops the head and tries the next. Every adapter
 * callback passes through internalListener before reaching the external listener.
 */
package app.ads.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import app.core2.ErrorLogger;
import com.fenlavo.ads.model.AdNetwork;
import com.fenlavo.ads.model.AdsError;
import com.fenlavo.ads.model.AdsRepository;
import com.fenlavo.ads.model.AdRule;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import app.ads.AdCallbacks;
import app.ads.AdManager;
import app.ads.BannerListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public final class InterstitialManager {

    /**
     * Load budget for a forced network. Each showNext with a forced network uses one; starting
     * from 10, the tenth call reaches 0 and reports an empty queue.
     */
    private int forceAttempts = 10;
    /**
     * The head is the network currently loading or shown. Entries are removed only by
     * showNext(true).
     */
    private final Queue<AdNetwork> queue = new LinkedList<>();
    private final Map<AdNetwork, BaseInterstitial> adapters = new HashMap<>();

    /**
     * Weak so that the manager does not keep the activity alive; attach sets it.
     */
    private WeakReference<Activity> activityRef;
    private BannerListener listener;

    private AdsRepository getSettings() {
        return AdManager.getInstance().getAdChecker().getRepository();
    }

    public InterstitialManager setAdId(AdNetwork network, String adId) {
        // Only networks that are already registered get the id, so this call must come after
        // registerAdapters. An empty id keeps the previous one.
        if (!adapters.isEmpty() && adapters.containsKey(network) && !TextUtils.isEmpty(adId)) {
            adapters.get(network).setAdUnitId(adId);
        }
        return this;
    }

    protected void handleAvailability(boolean isEnabled) {
        if (listener != null) {
            listener.onAvailabilityChanged(isEnabled);
        }

        if (isEnabled) {
            // A load that is already running is not restarted when availability is confirmed
            // again.
            if (!isLoading()) {
                showNext(false);
            }
        } else {
            // Losing availability releases every adapter but keeps the queue and map, so a later
            // true result resumes from the same head.
            releaseAll();
        }
    }

    public void releaseAll() {
        for (final BaseInterstitial c : adapters.values()) {
            c.release();
        }
    }

    public boolean isLoading() {
        return internalListener.isLoading();
    }

    public InterstitialManager registerAdapters() {
        // Consent is read once here. Networks that need it, namely Facebook, Unity and Yandex, are
        // not registered without it.
        boolean hasConsent = AdManager.getInstance().getPersonalized();
        // With ads disabled nothing is registered, and hasNoAdapters stays true.
        if (!AdManager.getInstance().isAdsEnabled()) return this;

        BaseInterstitial interstitial;
        for (AdNetwork network : getSettings().getInterstitialFormat().getAdTypes()) {
            if (!network.hasInterstitial()) continue;

            interstitial = null;

            switch (network) {
                case ADMOB:
                    interstitial = new AdMobInterstitial();
                    break;

                case FACEBOOK:
                    if (hasConsent) {
                        interstitial = new FacebookInterstitial();
                    }
                    break;

                case UNITY:
                    if (hasConsent) {
                        interstitial = new UnityInterstitial();
                    }
                    break;

                case YANDEX:
                    if (hasConsent) {
                        interstitial = new YandexInterstitial();
                    }
                    break;

                case INMOBI:
                    interstitial = new InMobiInterstitialAdapter();
                    break;

                case APPLOVIN:
                    interstitial = new AppLovinInterstitial();
                    break;
            }

            if (interstitial != null) {
                interstitial.setListener(internalListener);
                // A network listed twice gets two queue entries, while the map keeps only the
                // second adapter.
                adapters.put(network, interstitial);

                queue.add(network);
            }
        }
        return this;
    }

    protected void subscribeConsent() {
        Observable<Boolean> observable = AdManager.getInstance().getAdChecker().canShowInterstitial();
        if (observable != null) {
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<Boolean>() {
                        @Override
                        public void onNext(Boolean canShow) {
                            // A null result, or a forced interstitial network, is treated as
                            // available.
                            if (canShow == null || AdManager.getInstance().getForcedNetwork("interstitial") != null) {
                                handleAvailability(true);
                            } else {
                                handleAvailability(canShow);
                            }
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            ErrorLogger.log("Interstitial availability error: " + e);
                            AdsError error = new AdsError(AdNetwork.NONE, -1, "Availability check failed");
                            internalListener.onError(error);
                        }
                    });
        }
    }

    public boolean hasNoAdapters() {
        return adapters.isEmpty();
    }

    public InterstitialManager attach(Activity activity) {
        if (AdManager.getInstance().isActivityInvalid(activity)) {
            AdsError error = new AdsError(AdNetwork.NONE, -1, "Activity should be active and not null");
            internalListener.onError(error);
        } else {
            activityRef = new WeakReference<>(activity);
            subscribeConsent();
        }
        return this;
    }

    /**
     * isLoadNext true drops the failed head before peeking; false retries the current head. For
     * example, with a queue of [ADMOB, INMOBI], showNext(true) removes ADMOB and loads INMOBI.
     */
    protected void showNext(boolean isLoadNext) {
        AdNetwork network = AdManager.getInstance().getForcedNetwork("interstitial");
        if (network == null) {
            if (isLoadNext) queue.poll();

            network = queue.peek();
        } else {
            ErrorLogger.log("Interstitial " + network + " testForceAttempts: " + forceAttempts);

            if (--forceAttempts <= 0) {
                network = null;
            }
        }

        if (network != null) {
            // Every adapter is released first, so timers and subscriptions from an earlier attempt
            // cannot report into this one.
            releaseAll();

            BaseInterstitial interstitial = adapters.get(network);
            // This is reached, for example, when a forced network was never registered.
            if (interstitial == null) {
                AdsError error = new AdsError(AdNetwork.NONE, -2, "No ads in the queue for showing");
                internalListener.onError(error);
                return;
            }

            if (interstitial.isActive()) {
                interstitial.loadAd(activityRef.get());
            } else {
                // An inactive adapter is skipped: onShowNext calls showNext(true), which
                // advances the queue.
                internalListener.onShowNext();
            }
        } else {
            AdsError error = new AdsError(AdNetwork.NONE, -2, "No ads in the queue for showing");
            internalListener.onError(error);
        }
    }

    public InterstitialManager setListener(BannerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Returns true as soon as an adapter is asked to show, even if it then reports that nothing is
     * loaded. The queue is not advanced here.
     */
    public boolean show() {
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (AdManager.getInstance().isActivityInvalid(activity)) {
            AdsError error = new AdsError(AdNetwork.NONE, -1, "Activity should be active and not null");
            internalListener.onError(error);
            return false;
        }

        AdNetwork network = AdManager.getInstance().getForcedNetwork("interstitial");
        if (network == null) {
            network = queue.peek();
        }

        if (network != null) {
            BaseInterstitial interstitial = adapters.get(network);
            if (interstitial == null) {
                AdsError error = new AdsError(network, -1, "Interstitial is null");
                internalListener.onError(error);
                return false;
            }

            interstitial.showIfReady(activity);
            return true;
        } else {
            // An empty queue is reported straight to the external listener, not through
            // internalListener.
            if (listener != null) {
                listener.onAvailabilityChanged(false);
            }
            return false;
        }
    }

    /**
     * Each callback first lets AdCallbacks record the event, then forwards it to the external
     * listener when one is set.
     */
    private final AdCallbacks internalListener = new AdCallbacks() {

        @Override
        public void onError(AdsError error) {
            super.onError(error);

            if (listener != null) {
                listener.onError(error);
            }
        }

        @Override
        public void onAvailabilityChanged(boolean isEnabled) {
            super.onAvailabilityChanged(isEnabled);

            if (listener != null) {
                listener.onAvailabilityChanged(isEnabled);
            }
        }

        @Override
        public void onDismissed() {
            super.onDismissed();

            // After an interstitial closes, the rule named "iTimer" has its timeout reset, if the
            // repository has such a rule.
            AdRule bannerTimer = AdManager.getInstance()
                    .getAdChecker()
                    .getRepository()
                    .getBannerByName("iTimer");

            if (bannerTimer != null) {
                bannerTimer.resetTimeout();
            }

            if (listener != null) {
                listener.onDismissed();
            }
        }

        @Override
        public void onLoadStarted() {
            super.onLoadStarted();

            if (listener != null) {
                listener.onLoadStarted();
            }
        }

        @Override
        public void onLoaded() {
            super.onLoaded();

            if (listener != null) {
                listener.onLoaded();
            }
        }

        @Override
        public void onShown() {
            super.onShown();

            if (listener != null) {
                listener.onShown();
            }
        }

        @Override
        public void onShowNext() {
            super.onShowNext();

            // Advancing here is how failed or inactive adapters hand over to the next queued
            // network.
            showNext(true);
        }
    };
}
