/*
 * Shows Unity Ads interstitials by placement id, driven by EventBus events rather than SDK
 * callbacks. loadAd starts a timeout timer and a subscription. The subscription forwards loaded,
 * shown and dismissed events whose ad id matches this adapter's id. It also reacts to its own
 * timeout by reporting the error and asking for the next network. Readiness checks and display go
 * straight to UnityAds with the same id.
 */
package app.ads.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.fenlavo.ads.model.AdNetwork;
import com.fenlavo.ads.model.AdsError;
import io.reactivex.disposables.Disposable;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import app.ads.AdManager;
import app.events.Event;
import app.events.EventBus;
import com.unity3d.ads.UnityAds;

import java.util.concurrent.TimeUnit;

@Deprecated
class UnityInterstitial extends BaseInterstitial {

    @Override
    public AdNetwork getAdType() {
        return AdNetwork.UNITY;
    }

    @Override
    void release() {
        // Disposing the timer and subscription is all the cleanup needed; no SDK object is held.
        disposeAll();
    }

    @Override
    protected void showAd(Activity activity) throws Throwable {
        UnityAds.show(activity, getAdUnitId());
    }

    @Override
    public boolean isAdLoaded() {
        return UnityAds.isReady(getAdUnitId());
    }

    @Override
    void loadAd(Activity activity) {
        // Unlike the other adapters, a null activity is not rejected here, because no context is
        // taken from it.
        if (isAdUnitIdEmpty()) {
            notifyError(-3, "adId or placementId is null or empty");
            return;
        }

        // A new instance is made for each load. The handler recognises the timeout by reference,
        // so an equal error from elsewhere does not count.
        final AdsError timeoutError = new AdsError(getAdType(), -1, "very long delay, skip unity Interstitial");
        // Fires on an io thread after AdManager's timeout in seconds and posts type 5 with this
        // adapter's timeout error, unless a loaded event cancels it first.
        final Disposable disposableTimeout = Completable.timer(AdManager.getInstance().getTimeout(), TimeUnit.SECONDS, Schedulers.io())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        // 5: timed out
                        EventBus.getInstance().post(new Event(getAdType(), 5, timeoutError));
                    }
                });
        Disposable disposableResult = EventBus.getInstance()
                .ofType(Event.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Event>() {

                    @Override
                    public void accept(Event event) throws Exception {
                        int type = event.getType();
                        String id = event.getAdId();
                        AdsError error = event.getError();

                        // Ids are compared case-insensitively. An unmatched event without an error
                        // is ignored. An unmatched event carrying this adapter's own timeout error
                        // disposes its subscriptions and requests the next network.
                        if (TextUtils.isEmpty(adUnitId) || TextUtils.isEmpty(id) || !id.equalsIgnoreCase(adUnitId)) {
                            if (error != null && error == timeoutError) {
                                disposeAll();
                                if (listener != null) {
                                    listener.onError(error);
                                    listener.onShowNext();
                                }
                            }
                            return;
                        }

                        switch (type) {
                            // dismissed
                            case 4: {
                                if (listener != null) {
                                    listener.onDismissed();
                                }
                            }
                            break;

                            // shown
                            case 3: {
                                if (listener != null) {
                                    listener.onShown();
                                }
                            }
                            break;

                            // loaded
                            case 2: {
                                // Only the timer is stopped; the subscription stays, so later
                                // shown and dismissed events still arrive.
                                disposableTimeout.dispose();
                                if (listener != null) {
                                    listener.onLoaded();
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Stream errors end both subscriptions without telling the listener.
                        disposeAll();
                    }
                });
        addDisposable(disposableTimeout);
        addDisposable(disposableResult);
    }

    @Override
    void showIfReady(Activity activity) {
        // Skips the base version's isAdLoaded check and calls show directly; only an empty id or a
        // null activity is rejected.
        if (isAdUnitIdEmpty() || activity == null) {
            notifyError(-3, "adId or placementId is null or empty");
            return;
        }

        try {
            showAd(activity);
        } catch (Throwable e) {
            notifyFailure(e);
        }
    }

}
