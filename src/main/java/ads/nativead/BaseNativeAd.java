/*
 * Shared base for the network-specific native loaders, typed by their options class. It holds the
 * template and video listener set by the container, and reports impressions and container
 * visibility through the controller's listener. It also extends the error path so that it hides
 * the container too. subscribeAdEvents lets a subclass put off loading until the app-wide event
 * bus reports on its network.
 */
package ads.nativead;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.fenlavo.ads.model.AdNetwork;
import com.fenlavo.ads.model.AdViewHolder;
import com.fenlavo.ads.model.AdsError;
import com.fenlavo.ads.model.BaseAdController;

import adconfig.AdRequestOptions;
import app.events.Event;
import app.events.EventBus;
import app.ads.AdCallbacks;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Base native loader
 */

abstract class BaseNativeAd<T extends AdRequestOptions> extends BaseAdController implements AdViewHolder {

    /**
     * Layout ids and settings for this network; set through setTemplate before inflateView and
     * cleared by subclasses on destroy.
     */
    protected T template;
    protected NativeVideoListener videoListener;

    protected void trackImpression(View view) {
        if (listener != null && view != null) {
            listener.onImpression(view, getAdType());
        }
    }

    public abstract void inflateView(ViewGroup container);

    public abstract void show(ViewGroup container);

    public abstract void destroy();

    public void setTemplate(T template) {
        this.template = template;
    }

    public void setVideoListener(NativeVideoListener listener) {
        this.videoListener = listener;
    }

    protected void setContainerVisible(boolean visible) {
        // listener is read once into a local, so the null check and the call use the same
        // reference.
        AdCallbacks callbacks = listener;
        if (callbacks != null) {
            callbacks.setContainerVisible(visible);
        }
    }

    @Override
    public String getAdFormat() {
        return "native";
    }

    @Override
    protected void hideViewAndNotifyError(View view, int code, String message) {
        super.hideViewAndNotifyError(view, code, message);
        setContainerVisible(false);
    }

    /**
     * Subscribes on the IO scheduler and handles events on the main thread. Events for another
     * network, or for none, are ignored. The first matching event runs disposeAll, which in the
     * subclasses removes this subscription and the timeout, so the callback fires at most once.
     * Type 1 continues loading, an event with an error reports it, and type 5 without one reports
     * code -1. Any other type without an error ends the wait with no report.
     */
    protected Disposable subscribeAdEvents(final Callback callback) {
        return EventBus.getInstance().ofType(Event.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Event>() {
                    @Override
                    public void accept(Event event) throws Exception {
                        AdNetwork type = event.getNetwork();

                        if (type == null || type != getAdType()) return;

                        // stop timeout task and remove event listener
                        disposeAll();

                        final int eventType = event.getType();
                        AdsError error = event.getError();
                        // type 1 continues with loading, otherwise an error is reported
                        if (eventType == 1) {
                            callback.onComplete();
                        } else if (error != null) {
                            notifyError(error.getCode(), error.getMessage());
                        } else if (eventType == 5) {
                            notifyError(-1, "unknown error");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A stream error also ends the wait and reports the throwable as a
                        // failure.
                        disposeAll();
                        notifyFailure(throwable);
                    }
                });
    }

    // save some loader state before recreate
    public void saveState(Bundle outState) {
    }

    // restore loader state after recreate
    public void restoreState(Bundle savedState) {
    }
}
