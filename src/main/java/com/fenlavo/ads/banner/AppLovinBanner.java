/*
 * Shows an AppLovin banner inside a container supplied by the caller. If the AppLovin network
 * already reports itself initialized, loadAd builds the view at once. Otherwise it registers the
 * task from createTimeoutTask and a subscription from BannerBase.subscribeAd, whose handler calls
 * showAd when an event of type 1 for this network arrives. showAd creates the AppLovinAdView only
 * once, adds it hidden, wires load, display, click and event listeners that forward to the shared
 * listener, and then loads; a later call reuses and resumes that view.
 */
package com.fenlavo.ads.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdkUtils;

import app.ads.AdManager;
import com.fenlavo.ads.model.AdNetwork;
import io.reactivex.disposables.Disposable;

class AppLovinBanner extends BannerBase {

    /**
     * Created by the first showAd and kept for later calls; destroy destroys it but does not reset
     * it to null.
     */
    private AppLovinAdView adView;

    private AppLovinAdSize chooseAdSize(Context context) {
        AppLovinAdSize adSize;

        // A sizeType of 3 always gives the 300x250 MREC. Any other value gives a leaderboard on
        // tablets and a standard banner elsewhere, so the value 1 does not select a taller banner
        // here.
        if (sizeType == 3) {
            adSize = AppLovinAdSize.MREC;
        } else {
            boolean isAdHeaderMode = AppLovinSdkUtils.isTablet(context);
            adSize = (isAdHeaderMode ? AppLovinAdSize.LEADER : AppLovinAdSize.BANNER);
        }

        return adSize;
    }

    @Override
    public void loadAd(final ViewGroup container) {

        // check global status before network processing
        if (AdManager.getInstance().getNetworks().getAppLovinNetwork().isInitialized()) {

            showAd(container);

        } else {

            Disposable timeoutTask = createTimeoutTask();

            // On a first load adView is still null, so the view passed here is null and a failure
            // event only reports the error, with no view to hide or detach.
            Disposable eventTask = subscribeAd(container, adView);

            // Both disposables go to addDisposable; subscribeAd and destroy call disposeAll once
            // an outcome is known.
            addDisposable(timeoutTask);
            addDisposable(eventTask);
        }
    }

    @Override
    public AdNetwork getAdType() {
        return AdNetwork.APPLOVIN;
    }

    @Override
    public boolean isActive() {
        // This network always counts as active, whatever state the view or the SDK is in.
        return true;
    }

    @Override
    public void destroy() {
        disposeAll();

        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    protected void showAd(final ViewGroup container) {

        // Only the first call builds and wires the view; every later call takes the resume branch.
        if (adView == null) {

            final Context context = container.getContext();

            AppLovinAdSize adSize = chooseAdSize(context);

            adView = new AppLovinAdView(adSize, getAdUnitId(), context);

            adView.setId(ViewCompat.generateViewId());

            adView.setAdLoadListener(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    // The view was added as GONE, so it becomes visible only after an ad has been
                    // received.
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                    }
                    notifyLoaded();
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    // A load failure passes the SDK's numeric error code, with no message, to the
                    // shared hide-and-report path.
                    hideViewAndNotifyError(adView, errorCode, null);
                }
            });

            adView.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd ad) {
                    if (listener != null) {
                        listener.onShown();
                    }
                }

                @Override
                public void adHidden(AppLovinAd ad) {
                }
            });

            adView.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd ad) {
                    if (listener != null) {
                        listener.onClicked();
                    }
                }
            });

            adView.setAdViewEventListener(new AppLovinAdViewEventListener() {
                @Override
                public void adOpenedFullscreen(AppLovinAd ad, AppLovinAdView adView) {

                }

                @Override
                public void adClosedFullscreen(AppLovinAd ad, AppLovinAdView adView) {

                }

                @Override
                public void adFailedToDisplay(AppLovinAd ad, AppLovinAdView adView, AppLovinAdViewDisplayErrorCode code) {
                    // Here adView is the callback parameter, which shadows the field; display
                    // failures are reported with code -1 instead of a numeric SDK code.
                    hideViewAndNotifyError(adView, -1, null);
                }

                @Override
                public void adLeftApplication(AppLovinAd ad, AppLovinAdView adView) {
                    // This also uses the callback's adView parameter, not the field, before
                    // forwarding onLeftApp.
                    adView.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.onLeftApp();
                    }
                }
            });

            // Kept hidden until adReceived, so an empty banner takes no visible space.
            adView.setVisibility(View.GONE);

            container.addView(adView, createLayoutParams());

            container.requestLayout();

            adView.loadNextAd();

        } else {
            // Reuse path: the container is relaid out and the existing view is resumed; no new
            // load is requested.
            container.requestLayout();
            adView.resume();
        }
    }
}
