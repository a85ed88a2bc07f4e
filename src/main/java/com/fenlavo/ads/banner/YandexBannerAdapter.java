/*
 * Loads a Yandex banner into a caller-supplied container and reports the outcome through the
 * inherited listener and AdManager. loadAd first checks the ad unit id. If the Yandex network is
 * initialized it builds and requests the view at once. Otherwise it starts a timeout task, hands
 * the container and current view to subscribeAd, and keeps both as disposables. The banner size is
 * either fixed through setSizeType or worked out lazily from the container width. destroy cancels
 * pending tasks and releases the view, its event listener and the callbacks.
 */
package com.fenlavo.ads.banner;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.ads.AdManager;
import com.fenlavo.ads.model.AdNetwork;
import com.fenlavo.ads.model.BaseAdController;
import com.yandex.mobile.ads.banner.AdSize;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import io.reactivex.disposables.Disposable;

class YandexBannerAdapter extends BannerBase {

    private BannerAdView bannerView;
    private AdSize adSize;

    /**
     * The sticky size is computed from the container width only when setSizeType left no fixed
     * size. It is then cached, so later calls reuse it until setSizeType(-1) clears it.
     */
    private AdSize resolveAdSize(ViewGroup parent) {
        if (adSize == null) {
            adSize = AdSize.stickySize(getAdWidthDp(parent));
        }
        return adSize;
    }

    @Override
    public void restoreState(Bundle state) {
        // Only the ad unit id survives a save and restore, and its key must match the one in
        // saveState. The view and size are rebuilt on the next load.
        adUnitId = state.getString("yandexAdId");
    }

    @Override
    public void saveState(Bundle state) {
        state.putString("yandexAdId", adUnitId);
    }

    @Override
    public BaseAdController setSizeType(int sizeType) {
        // other size types keep the current size
        switch (sizeType) {
            // Clearing the size makes resolveAdSize work out a sticky size from the container
            // width. For example, setSizeType(1) picks 320x100, while setSizeType(2) keeps
            // whatever size was already set.
            case -1:
                adSize = null;
                break;
            case 0:
                adSize = AdSize.BANNER_320x50;
                break;
            case 1:
                adSize = AdSize.BANNER_320x100;
                break;
            case 3:
                adSize = AdSize.BANNER_300x250;
                break;
        }
        return super.setSizeType(sizeType);
    }

    @Override
    public void loadAd(ViewGroup container) {
        // An empty id reports code -3 and then onFinished, and no view is created.
        if (isAdUnitIdEmpty()) {
            notifyError(-3, "adId or placementId is null or empty");
        } else {
            if (AdManager.getInstance().getNetworks().getYandexNetwork().isInitialized()) {
                showAd(container);
            } else {
                // The timeout posts a long-delay error event after AdManager's timeout in seconds.
                // Both tasks go into the composite so that destroy can cancel them.
                Disposable delay = createTimeoutTask();
                Disposable loader = subscribeAd(container, bannerView);

                addDisposable(delay);
                addDisposable(loader);
            }
        }
    }

    @Override
    public AdNetwork getAdType() {
        return AdNetwork.YANDEX;
    }

    @Override
    public void destroy() {
        // Pending timers are cancelled first, so a timeout cannot post after teardown. The
        // callbacks are cleared only when a view existed.
        disposeAll();
        if (bannerView != null) {
            // The event listener is detached before destroy so that no SDK callback reaches the
            // released view or adapter.
            bannerView.setBannerAdEventListener(null);
            bannerView.destroy();
            bannerView = null;
            listener = null;
        }
    }

    @Override
    protected void showAd(final ViewGroup container) {
        try {
            // A view is created only once, so repeat calls do nothing. A size or id set after the
            // first call is not applied to the existing view.
            if (bannerView == null) {
                bannerView = new BannerAdView(container.getContext());
                // The view is added hidden, so the container reserves no space until onAdLoaded
                // makes it visible and re-lays out.
                bannerView.setVisibility(View.GONE);
                container.addView(bannerView, createLayoutParams());
                container.requestLayout();

                bannerView.setBannerAdEventListener(new BannerAdEventListener() {

                    @Override
                    public void onAdLoaded() {
                        bannerView.setVisibility(View.VISIBLE);
                        container.requestLayout();
                        notifyLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(AdRequestError error) {
                        // A failure hides the view again and forwards the SDK's own code and
                        // description.
                        hideViewAndNotifyError(bannerView, error.getCode(), error.getDescription());
                    }

                    @Override
                    public void onAdClicked() {
                        // Clicks and impressions are reported to AdManager. Leaving and returning
                        // to the app are ignored.
                        AdManager.getInstance().onClick(getAdType(), getAdFormat());
                    }

                    @Override
                    public void onLeftApplication() {

                    }

                    @Override
                    public void onReturnedToApplication() {

                    }

                    @Override
                    public void onImpression(ImpressionData impressionData) {
                        AdManager.getInstance().onViewed(AdNetwork.YANDEX, getAdFormat());
                    }
                });

                AdRequest request = AdManager.getInstance().getNetworks().getYandexNetwork().createAdRequest();
                // The id and size must be set on the view before loadAd sends the request.
                bannerView.setAdUnitId(adUnitId);
                AdSize adSize = resolveAdSize(container);
                bannerView.setAdSize(adSize);
                bannerView.loadAd(request);
            }
        } catch (final Throwable th) {
            // Any exception while building or requesting is reported as code -1. View.post defers
            // the report to a later pass of the UI thread.
            container.post(new Runnable() {
                @Override
                public void run() {
                    notifyFailure(th);
                }
            });
        }
    }
}
