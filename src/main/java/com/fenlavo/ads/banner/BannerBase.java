/*
 * Base for the banner controllers in this package. It keeps size hints, lays an ad view out
 * centred and wrap-content, hides and detaches a failed view before reporting the error, and
 * converts a container's width to dp. subscribeAd connects a subclass to the shared EventBus:
 * after an event for the subclass's network, it either calls the subclass's showAd or reports a
 * failure. Subclasses supply loadAd, destroy and getAdType, and override showAd when they wait for
 * events.
 */
package com.fenlavo.ads.banner;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import app.events.Event;
import app.events.EventBus;
import com.fenlavo.ads.model.AdNetwork;
import com.fenlavo.ads.model.AdsError;
import com.fenlavo.ads.model.BaseAdController;
import app.core2.MainThread;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

abstract class BannerBase extends BaseAdController {

    protected int width;
    protected int height;
    /**
     * Size selector read by subclasses: 3 means a medium rectangle in each subclass that reads it,
     * and 0 is the default.
     */
    protected int sizeType = 0;

    /**
     * No-op by default; only FacebookBanner saves and restores state.
     */
    public void restoreState(Bundle savedInstanceState) {
    }

    public void saveState(Bundle bundle) {
    }

    /**
     * Returns this so that calls can be chained; FacebookBanner overrides it to map the value to
     * an SDK size before storing it here.
     */
    public BaseAdController setSizeType(int type) {
        this.sizeType = type;
        return this;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String getAdFormat() {
        return "banner";
    }

    public abstract void loadAd(ViewGroup container);

    @Override
    protected void hideViewAndNotifyError(final View mainThreadView, final int errorCode, final String errorMessage) {

        // The failed view is hidden and detached from its parent first. Any exception from the
        // removal is swallowed so that the error is still reported; a null view skips straight to
        // reporting.
        if (mainThreadView != null) {
            mainThreadView.setVisibility(View.GONE);
            try {
                ViewParent parent = mainThreadView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(mainThreadView);
                }
            } catch (Throwable ignored) {
            }
        }

        MainThread.post(new Runnable() {
            @Override
            public void run() {
                notifyError(errorCode, errorMessage);
            }
        });
    }

    /**
     * Listens for every Event on the EventBus, subscribes on the io scheduler and delivers on the
     * Android main thread. Events whose network is null or differs from getAdType are ignored.
     */
    protected Disposable subscribeAd(final ViewGroup container, final View mainThreadView) {
        return EventBus.getInstance().ofType(Event.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Event>() {
                    @Override
                    public void accept(Event event) throws Exception {

                        AdNetwork eventAdNetwork = event.getNetwork();

                        if (eventAdNetwork == null || eventAdNetwork != getAdType()) {
                            return;
                        }

                        // disposeAll runs for every matching event before its type is examined,
                        // even for types that lead to no further action.
                        disposeAll();

                        int eventType = event.getType();
                        AdsError error = event.getError();

                        // Order of checks: type 1 shows the ad even if an error is attached.
                        // Otherwise any attached error is reported with its own code and message,
                        // and a type 5 event with no error reports -1 with "unknown error". Any
                        // other type with no error does nothing further. For example, type 5
                        // carrying an error of code 7 and message "x" reports 7 and "x".
                        if (eventType == 1) {
                            showAd(container);
                        } else if (error != null) {
                            hideViewAndNotifyError(mainThreadView, error.getCode(), error.getMessage());
                        } else if (eventType == 5) {
                            hideViewAndNotifyError(mainThreadView, -1, "unknown error");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error in the stream itself also ends the waiting, and the Throwable
                        // is passed to notifyFailure.
                        disposeAll();
                        notifyFailure(throwable);
                    }
                });
    }

    public int getSizeType() {
        return sizeType;
    }

    /**
     * Converts the container's pixel width to dp using the system display density. If the
     * container has not been laid out yet (width 0), the full screen width is used instead. For
     * example, 1080 px at density 2.75 gives 392.7, which the int cast truncates to 392 dp.
     */
    protected int getAdWidthDp(ViewGroup adContainerView) {
        Resources resources = Resources.getSystem();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // scale factor
        final float densityDevice = displayMetrics.density;
        float layoutWidthPx = adContainerView.getWidth();
        if (layoutWidthPx == 0) {
            // makes as default display width for dpi
            layoutWidthPx = displayMetrics.widthPixels;
        }
        return (int) (layoutWidthPx / densityDevice);
    }

    /**
     * Wrap-content and centred horizontally. InMobiBannerAdapter overrides this with fixed pixel sizes.
     */
    protected FrameLayout.LayoutParams createLayoutParams() {
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        return params;
    }

    /**
     * Empty by default; subclasses that rely on subscribeAd override it, because a type 1 event
     * calls it.
     */
    protected void showAd(ViewGroup container) {
    }

    /**
     * Does nothing when no listener is set.
     */
    protected void notifyLoaded() {
        if (listener != null) {
            listener.onLoaded();
        }
    }

    public abstract void destroy();
}
