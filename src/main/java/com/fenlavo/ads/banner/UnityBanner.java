/*
 * Shows a Unity Ads banner through the static UnityBanners API. If the placement is already ready,
 * loadAd shows it at once. Otherwise it starts a timer of AdManager's timeout in seconds that
 * posts a type 5 event carrying this banner's own error, and it subscribes to the EventBus for a
 * type 3 event with a matching ad id. showAd registers a class-wide banner listener and loads the
 * banner. The loaded view is added hidden and becomes visible on the show callback. Errors reach
 * the listener as onError followed by onFinished.
 */
package com.fenlavo.ads.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.ads.AdManager;
import app.events.Event;
import app.events.EventBus;
import com.fenlavo.ads.model.AdNetwork;
import com.fenlavo.ads.model.AdsError;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import app.core2.MainThread;

import java.util.concurrent.TimeUnit;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

@Deprecated
class UnityBanner extends BannerBase {

    /**
     * The view handed over by onUnityBannerLoaded; it is null before the first load and after
     * destroy.
     */
    private View placeholderView;

    @Override
    public void loadAd(final ViewGroup container) {

        if (isAdUnitIdEmpty()) {
            notifyError(-3, "adId or placementId is null or empty");
            return;
        }

        if (UnityAds.isReady(adUnitId)) {

            showAd(container);

        } else {

            // The handler recognises its own timeout by comparing object identity with this
            // instance, so an equal error created elsewhere does not match.
            final AdsError timeoutError = new AdsError(getAdType(), -1, "very long delay, skip unity banner");
            // The timer fires on the io scheduler, while the subscription below delivers events on
            // the main thread.
            Disposable timeoutTask = Completable.timer(AdManager.getInstance().getTimeout(), TimeUnit.SECONDS, Schedulers.io())
                    .subscribe(new Action() {
                        @Override
                        public void run() throws Exception {
                            EventBus.getInstance().post(new Event(getAdType(), 5, timeoutError));
                        }
                    });

            Disposable eventTask = EventBus.getInstance().ofType(Event.class)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Event>() {
                        @Override
                        public void accept(Event event) throws Exception {

                            int status = event.getType();
                            String adId = event.getAdId();
                            AdsError error = event.getError();

                            // Only a type 3 event whose ad id matches this unit id, ignoring case,
                            // shows the banner. An event carrying this banner's own timeout error
                            // fails it instead. Only these two cases end both subscriptions.
                            if (!TextUtils.isEmpty(adUnitId) && !TextUtils.isEmpty(adId)
                                    && adId.equalsIgnoreCase(adUnitId) && status == 3) {
                                showAd(container);
                                disposeAll();
                            } else if (error != null && error == timeoutError) {
                                hidePlaceholder();
                                postError(error);
                                disposeAll();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A stream error ends both subscriptions without notifying the
                            // listener, unlike BannerBase.subscribeAd, which calls notifyFailure.
                            disposeAll();
                        }
                    });

            // Both disposables are kept so that disposeAll, called from the handler and from
            // destroy, covers them.
            addDisposable(timeoutTask);
            addDisposable(eventTask);
        }
    }

    public void hidePlaceholder() {
        if (placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        }
    }

    @Override
    public AdNetwork getAdType() {
        return AdNetwork.UNITY;
    }

    @Override
    public void destroy() {
        disposeAll();
        placeholderView = null;
        // The listener and banner belong to the UnityBanners class rather than to this instance,
        // so only one registration is active at a time.
        UnityBanners.setBannerListener(null);
        UnityBanners.destroy();
        listener = null;
    }

    @Override
    protected void showAd(ViewGroup container) {

        // Returns silently on an empty id; loadAd has already reported that case as error -3.
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }

        Activity activity = AdManager.getInstance().getActivity(container);

        UnityBanners.setBannerListener(new IUnityBannerListener() {

            @Override
            public void onUnityBannerLoaded(String s, View view) {
                // Hidden until onUnityBannerShow, and kept as placeholderView so that show and
                // timeout handling can reach it.
                view.setVisibility(View.GONE);

                placeholderView = view;

                container.addView(view, createLayoutParams());
                container.requestLayout();

                notifyLoaded();
            }

            @Override
            public void onUnityBannerUnloaded(String s) {

            }

            @Override
            public void onUnityBannerShow(String s) {
                // Relies on onUnityBannerLoaded having already set placeholderView.
                placeholderView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUnityBannerClick(String s) {
                if (listener != null) {
                    listener.onClicked();
                }
            }

            @Override
            public void onUnityBannerHide(String s) {

            }

            @Override
            public void onUnityBannerError(String s) {
                if (listener != null) {
                    // Errors are reported only when a listener is present, and are not posted to
                    // the main thread the way postError does it.
                    final AdsError error = new AdsError(getAdType(), -1, s);
                    listener.onError(error);
                    listener.onFinished();
                }
            }
        });

        UnityBanners.loadBanner(activity, adUnitId);
    }

    /**
     * Posts the error and the finish notification through MainThread.post; both are skipped if the
     * listener is null when the post runs.
     */
    private void postError(final AdsError error) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(error);
                    listener.onFinished();
                }
            }
        });
    }
}
