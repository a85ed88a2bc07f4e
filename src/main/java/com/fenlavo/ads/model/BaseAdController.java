/*
 * Base for per-network ad controllers. It holds the ad unit id, the AdCallbacks listener and a
 * CompositeDisposable for pending async work. Subclasses register timers with addDisposable and
 * cancel them together with disposeAll. The error helpers call onError and then onFinished, and do
 * nothing without a listener. createTimeoutTask posts a long-delay error to the EventBus.
 */
package com.fenlavo.ads.model;

import android.text.TextUtils;
import android.view.View;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Action;
import java.util.concurrent.TimeUnit;
import app.ads.AdCallbacks;
import app.ads.AdManager;
import app.events.Event;
import app.events.EventBus;

public abstract class BaseAdController implements AdTypeSource {

    protected String adUnitId;
    protected AdCallbacks listener;
    private CompositeDisposable disposables;

    /**
     * A disposed CompositeDisposable immediately disposes anything added to it afterwards. A fresh
     * one is therefore created, so the controller keeps working after disposeAll.
     */
    private CompositeDisposable getDisposables() {
        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        return disposables;
    }

    protected void addDisposable(Disposable disposable) {
        getDisposables().add(disposable);
    }

    protected void disposeAll() {
        getDisposables().dispose();
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    // Posts an error event for this network once the manager's delay (in seconds) has passed.
    protected Disposable createTimeoutTask() {
        AdManager manager = AdManager.getInstance();
        // The timer fires on the io scheduler and the action runs on the main thread. For example,
        // a timeout of 10 posts event code 5 after ten seconds unless it is disposed first.
        return Completable.timer(manager.getTimeout(), TimeUnit.SECONDS, Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        AdsError error = AdsError.Companion.createLongDelayError(getAdType(), getAdFormat());
                        EventBus.getInstance().post(new Event(getAdType(), 5, error));
                    }
                });
    }

    public abstract String getAdFormat();

    /**
     * A controller counts as active whenever its ad unit id is non-empty.
     */
    public boolean isActive() {
        return !isAdUnitIdEmpty();
    }

    public boolean isAdUnitIdEmpty() {
        return TextUtils.isEmpty(getAdUnitId());
    }

    protected void notifyError(int code, String message) {
        // Without a listener the error is dropped. With one, onError always comes before
        // onFinished.
        if (listener != null) {
            AdsError error = new AdsError(getAdType(), code, message);
            listener.onError(error);
            listener.onFinished();
        }
    }

    protected void hideViewAndNotifyError(View v, int code, String message) {
        if (v != null) {
            v.setVisibility(View.GONE);
        }
        notifyError(code, message);
    }

    protected void notifyFailure(Throwable th) {
        if (listener != null) {
            // Failures use code -1, with the throwable's toString as the message.
            AdsError error = new AdsError(getAdType(), -1, th.toString());
            listener.onError(error);
            listener.onFinished();
        }
    }

    public BaseAdController setAdUnitId(String adId) {
        this.adUnitId = adId;
        return this;
    }

    public BaseAdController setListener(AdCallbacks listener) {
        this.listener = listener;
        return this;
    }

    public interface Callback {

        void onComplete();

    }
}
