/*
 * Shared base for the network adapters. It fixes the ad format name and routes showIfReady through
 * each adapter's isAdLoaded and showAd. It also supplies subscribeToAdResults, which lets an
 * adapter wait on the EventBus until its network reports ready. Errors from these steps go to the
 * listener inherited from BaseAdController.
 */
package app.ads.interstitial;

import android.app.Activity;

import com.fenlavo.ads.model.AdNetwork;
import com.fenlavo.ads.model.AdsError;
import com.fenlavo.ads.model.BaseAdController;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;
import app.events.Event;
import app.events.EventBus;

abstract class BaseInterstitial extends BaseAdController {

    @Override
    public String getAdFormat() {
        return "interstitial";
    }

    /**
     * With this default of false, an adapter that does not override it is never shown through
     * showIfReady.
     */
    public boolean isAdLoaded() {
        return false;
    }

    abstract void release();

    abstract void loadAd(Activity activity);

    protected abstract void showAd(Activity activity) throws Throwable;

    /**
     * An adapter that is not loaded reports -1 to the listener, while an exception from showAd
     * goes to notifyFailure.
     */
    void showIfReady(Activity activity) {
        try {
            if (isAdLoaded()) {
                showAd(activity);
            } else {
                if (listener != null) {
                    AdsError error = new AdsError(getAdType(), -1, "Ad is not loaded");
                    listener.onError(error);
                }
            }
        } catch (Throwable e) {
            notifyFailure(e);
        }
    }

    /**
     * Events are observed on the main thread and filtered by network, so callback.onComplete runs
     * on the main thread.
     */
    protected Disposable subscribeToAdResults(final Callback callback) {
        return EventBus.getInstance()
                .ofType(Event.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Event>() {

                    @Override
                    public void accept(Event event) throws Exception {
                        AdNetwork network = event.getNetwork();
                        if (network != null && network == getAdType()) {
                            // Disposes every disposable the adapter holds, including this
                            // subscription and any timeout task, so only the first matching event
                            // is acted on.
                            disposeAll();

                            int type = event.getType();
                            AdsError error = event.getError();

                            // 1: network is ready, 5: timed out
                            if (type == 1) {
                                callback.onComplete();
                            } else if (error != null) {
                                notifyError(error.getCode(), error.getMessage());
                            } else if (type == 5) {
                                notifyError(-1, "unknown error");
                            }
                        }
                    }
                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable e) throws Exception {
                        // A stream failure also disposes everything, so no further event reaches
                        // the adapter.
                        disposeAll();

                        notifyFailure(e);
                    }
                });
    }
}
