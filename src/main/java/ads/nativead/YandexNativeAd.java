/*
 * Loads a Yandex Mobile Ads native ad into a template layout. inflateView inflates the
 * NativeAdView, builds a binder that maps template ids to asset views, and creates a
 * NativeAdLoader with a listener tied to the container. show then loads at once if the Yandex
 * network is initialized, or waits for its bus event. On success the ad is bound through the
 * binder and the view is added to the container. Failures go through the base error path, which
 * also hides the container.
 */
package ads.nativead;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavo.ads.model.AdNetwork;
import com.fenlavo.ads.model.BaseAdController;
import com.fenlavo.ads.nativead.YandexRatingView;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.nativeads.MediaView;
import com.yandex.mobile.ads.nativeads.NativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration;
import com.yandex.mobile.ads.nativeads.NativeAdView;
import com.yandex.mobile.ads.nativeads.NativeAdViewBinder;

import adconfig.AdRequestOptions;
import app.ads.AdManager;
import io.reactivex.disposables.Disposable;

/**
 * Yandex native ads
 */

public class YandexNativeAd extends BaseNativeAd<AdRequestOptions.YandexOptions> {

    private NativeAdView adView;
    private NativeAdViewBinder adViewBinder;
    private NativeAdLoader adLoader;
    /**
     * Created on the first inflateView and reused afterwards, so it keeps that call's container
     * until destroy clears it.
     */
    private NativeAdLoadListener loadListener;

    private NativeAdLoadListener createLoadListener(final ViewGroup container) {
        return new NativeAdLoadListener() {

            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                // Binding or adding the view may throw; the exception is reported with code -1
                // instead of escaping the SDK callback.
                try {
                    nativeAd.bindNativeAd(adViewBinder);
                    container.addView(adView);
                    setContainerVisible(false);
                } catch (Exception e) {
                    hideViewAndNotifyError(adView, -1, e.toString());
                }
            }

            @Override
            public void onAdFailedToLoad(AdRequestError error) {
                hideViewAndNotifyError(adView, error.getCode(), error.getDescription());
            }
        };
    }

    /**
     * Drops the pending timeout and event subscriptions and stops any request in flight.
     */
    public void cancelLoad() {
        disposeAll();
        if (adLoader != null) {
            adLoader.cancelLoading();
        }
    }

    /**
     * Any earlier request is cancelled before a new one is sent with automatic image loading. If
     * inflateView failed and left no loader, only the placeholder and impression steps run.
     */
    protected void loadAd(ViewGroup container) {
        setContainerVisible(true);
        trackImpression(adView);

        cancelLoad();

        if (adLoader != null) {
            final NativeAdRequestConfiguration configuration = new NativeAdRequestConfiguration.Builder(getAdUnitId())
                    .setShouldLoadImagesAutomatically(true).build();
            adLoader.loadAd(configuration);
        }
    }

    @Override
    public AdNetwork getAdType() {
        return AdNetwork.YANDEX;
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void destroy() {
        // The load listener is detached before cancelling, so a late result no longer reaches this
        // object. The listeners are cleared only when a loader existed, but the view, binder and
        // template are always cleared, so setTemplate and inflateView are needed before reuse.
        disposeAll();
        if (adLoader != null) {
            adLoader.setNativeAdLoadListener(null);
            adLoader.cancelLoading();

            adLoader = null;
            listener = null;
            videoListener = null;
        }

        adViewBinder = null;
        loadListener = null;
        adView = null;
        template = null;
    }

    @Override
    public void inflateView(ViewGroup container) {
        try {
            // Creating a NativeAdView from layout file instead of binding to an existing one.
            adView = (NativeAdView) LayoutInflater.from(container.getContext()).inflate(template.getNativeLayoutId(), null);

            // Each asset view is found by its template id and cast to the type the binder expects;
            // a view of another type throws, and the catch below reports it.
            adViewBinder = new NativeAdViewBinder.Builder(adView)
                    .setAgeView((TextView) adView.findViewById(template.getAgeViewId()))
                    .setBodyView((TextView) adView.findViewById(template.getBodyViewId()))
                    .setCallToActionView((Button) adView.findViewById(template.getCallToActionViewId()))
                    .setDomainView((TextView) adView.findViewById(template.getDomainViewId()))
                    .setFaviconView((ImageView) adView.findViewById(template.getFaviconViewId()))
                    .setFeedbackView((ImageView) adView.findViewById(template.getFeedbackViewId()))
                    .setIconView((ImageView) adView.findViewById(template.getIconViewId()))
                    .setMediaView((MediaView) adView.findViewById(template.getMediaViewId()))
                    .setPriceView((TextView) adView.findViewById(template.getPriceViewId()))
                    .setRatingView((YandexRatingView) adView.findViewById(template.getRatingViewId()))
                    .setReviewCountView((TextView) adView.findViewById(template.getReviewCountViewId()))
                    .setSponsoredView((TextView) adView.findViewById(template.getSponsoredViewId()))
                    .setTitleView((TextView) adView.findViewById(template.getTitleViewId()))
                    .setWarningView((TextView) adView.findViewById(template.getWarningViewId()))
                    .build();

            if (loadListener == null) {
                loadListener = createLoadListener(container);
            }

            // A new loader is created on every inflateView and given the listener kept from the
            // first call.
            adLoader = new NativeAdLoader(container.getContext());
            adLoader.setNativeAdLoadListener(loadListener);
        } catch (Throwable e) {
            hideViewAndNotifyError(adView, -1, e.toString());
        }
    }

    @Override
    public void show(ViewGroup container) {
        // Unlike the AdMob loader, show has no in-flight check; loadAd cancels the previous
        // request instead.
        if (adView == null) {
            return;
        }

        if (AdManager.getInstance().getNetworks().getYandexNetwork().isInitialized()) {
            loadAd(container);
        } else {
            Disposable timeoutDisposable = createTimeoutTask();
            Disposable eventDisposable = subscribeAdEvents(new BaseAdController.Callback() {
                @Override
                public void onComplete() {
                    loadAd(container);
                }
            });

            addDisposable(timeoutDisposable);
            addDisposable(eventDisposable);
        }
    }
}
