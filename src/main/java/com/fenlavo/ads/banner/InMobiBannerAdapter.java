/*
 * Shows an InMobi banner. loadAd rejects an empty unit id, then either shows the banner right away
 * when the InMobi network is enabled or waits, through BannerBase.subscribeAd, for a type 1 event
 * for this network. showAd parses the unit id as a numeric placement id, computes pixel dimensions
 * from sizeType, creates the banner hidden inside fixed-size layout params and loads it. Later
 * calls resume the existing banner. SDK callbacks forward load results and clicks to the shared
 * listener.
 */
package com.fenlavo.ads.banner;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.ads.AdManager;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.fenlavo.ads.model.AdNetwork;
import app.layout.ViewUtils;

import java.util.Map;
import io.reactivex.disposables.Disposable;

class InMobiBannerAdapter extends BannerBase {

    private InMobiBanner inMobiBanner;
    /**
     * Computed by the first showAd and read by createLayoutParams, so createLayoutParams relies on
     * showAd having set it.
     */
    private AdDimensions adDimensions;

    /**
     * sizeType 3 gives 300x250 dp and anything else gives 320x50 dp. For example, at density 2 the
     * rectangle becomes 600x500 px.
     */
    private AdDimensions createAdDimensions(Context context) {
        final AdDimensions dimensions;

        if (getSizeType() == 3) {
            dimensions = new AdDimensions(context, 300, 250);
        } else {
            dimensions = new AdDimensions(context, 320, 50);
        }

        return dimensions;
    }

    private BannerAdEventListener createListener() {
        return new BannerAdEventListener() {
            @Override
            public void onAdFetchSuccessful(InMobiBanner inMobiBanner, AdMetaInfo adMetaInfo) {
            }

            @Override
            public void onAdLoadSucceeded(InMobiBanner banner, AdMetaInfo info) {
                banner.setVisibility(View.VISIBLE);
                notifyLoaded();
            }

            @Override
            public void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status) {
                // The SDK status message is passed on, always with code -1.
                notifyError(-1, status.getMessage());
            }

            @Override
            public void onAdFullScreenDismissed(InMobiBanner inMobiBanner) {
            }

            @Override
            public void onAdFullScreenWillDisplay(InMobiBanner inMobiBanner) {
            }

            @Override
            public void onAdFullScreenDisplayed(InMobiBanner inMobiBanner) {
            }

            @Override
            public void onUserWillLeaveApplication(InMobiBanner inMobiBanner) {
                // Both leaving the app and an ad click report onClicked.
                if (listener != null) {
                    listener.onClicked();
                }
            }

            @Override
            public void onAdClicked(InMobiBanner inMobiBanner, Map<Object, Object> ids) {
                if (listener != null) {
                    listener.onClicked();
                }
            }

            @Override
            public void onAdImpression(InMobiBanner inMobiBanner) {

            }

            @Override
            public void onRewardsUnlocked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
            }
        };
    }

    @Override
    public void loadAd(ViewGroup container) {

        if (isAdUnitIdEmpty()) {
            notifyError(-3, "adId or placementId is null or empty");
            return;
        }

        // This network is checked with isEnabled, not with the isInitialized check that the
        // AppLovin banner uses.
        if (AdManager.getInstance().getNetworks().getInMobiNetwork().isEnabled()) {

            showAd(container);

        } else {

            Disposable timeoutTask = createTimeoutTask();

            // On a first load inMobiBanner is still null, so a failure event only reports the
            // error, with no view to detach.
            Disposable eventTask = subscribeAd(container, inMobiBanner);

            addDisposable(timeoutTask);

            addDisposable(eventTask);
        }
    }

    @Override
    public AdNetwork getAdType() {
        return AdNetwork.INMOBI;
    }

    @Override
    public void destroy() {
        disposeAll();
        if (inMobiBanner != null) {
            inMobiBanner.destroy();
            inMobiBanner = null;
            listener = null;
        }
    }

    @Override
    protected FrameLayout.LayoutParams createLayoutParams() {
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(adDimensions.getWidth(),
                adDimensions.getHeight());
        params.gravity = Gravity.CENTER_HORIZONTAL;
        return params;
    }

    @Override
    protected void showAd(final ViewGroup container) {

        try {

            // A unit id that is not numeric throws NumberFormatException here, before any view is
            // created, and it is caught below and passed to notifyFailure. The parse runs on every
            // call, including the resume path.
            final long placementId = Long.valueOf(getAdUnitId());

            if (inMobiBanner == null) {

                final Context context = container.getContext();

                adDimensions = createAdDimensions(context);

                inMobiBanner = new InMobiBanner(context, placementId);
                inMobiBanner.setAnimationType(InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS);
                inMobiBanner.setListener(createListener());

                inMobiBanner.setVisibility(View.GONE);

                container.addView(inMobiBanner, createLayoutParams());

                container.requestLayout();

                inMobiBanner.load();

            } else {
                // Reuse path: the existing banner is resumed, with no new load and no layout
                // request.
                inMobiBanner.resume();
            }

        } catch (Throwable t) {
            notifyFailure(t);
        }
    }

    /**
     * Holds a banner size converted from dp to pixels once, when it is constructed.
     */
    private static final class AdDimensions {

        /**
         * The width of the banner that client should use
         */
        private int width;

        /**
         * The height of the banner that client should use
         */
        private int height;

        AdDimensions(Context context, int width, int height) {

            this.width = ViewUtils.dpToPx(context, width);
            this.height = ViewUtils.dpToPx(context, height);
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }
}
