/*
 * Loads one Google Mobile Ads native ad and renders it into a layout taken from the template. The
 * container calls inflateView first, which inflates the NativeAdView and registers its asset
 * views. It then calls show, which loads at once if the AdMob network is initialized, or otherwise
 * waits for that network's bus event. The native-ad callback releases the previous ad, fills the
 * views, attaches the view and hooks video events. The AdListener relays lifecycle events to the
 * shared listener. destroy clears the view, loader and template, so setTemplate and inflateView
 * must run again before the next show.
 */
package ads.nativead;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.fenlavo.ads.model.AdNetwork;
import com.fenlavo.ads.model.BaseAdController;

import adconfig.AdRequestOptions;
import app.ads.AdManager;
import io.reactivex.disposables.Disposable;

/**
 * Admob native loader
 */

public class AdmobNativeAd extends BaseNativeAd<AdRequestOptions.AdmobOptions> {

    /**
     * The inflated ad layout, null before inflateView and after destroy; every callback checks it
     * before touching it.
     */
    private NativeAdView adView;
    /**
     * Built on the first loadAd and reused until destroy, so later loads keep the container
     * captured when it was created.
     */
    private AdLoader adLoader;
    /**
     * The ad currently displayed; releaseAd destroys it before a new one is stored, so at most one
     * loaded ad is held.
     */
    private NativeAd nativeAd;

    /**
     * Events are relayed through adView.post, so the outer listener runs later from the view's
     * message queue rather than inside the SDK callback; when adView is null the event is dropped.
     */
    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                    adView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAdLoaded();
                            }
                        }
                    });
                }
            }

            @Override
            public void onAdOpened() {
                if (adView != null) {
                    adView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAdOpened();
                            }
                        }
                    });
                }
            }

            // Clicks and SDK impressions are not forwarded to the listener; the impression sent
            // upward comes from trackImpression in loadAd.
            @Override
            public void onAdClicked() {
                //called when the user has clicked on an ad
            }

            @Override
            public void onAdImpression() {
                // called when an impression is recorded for an ad
            }

            @Override
            public void onAdClosed() {
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                    adView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAdClosed();
                            }
                        }
                    });
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // The SDK's code and message go to hideViewAndNotifyError, which in BaseNativeAd
                // also hides the container.
                int code = error.getCode();
                String message = error.getMessage();
                hideViewAndNotifyError(adView, code, message);
            }
        };
    }

    /**
     * The ad unit id is read when the loader is built, and the template's video settings are read
     * here, so setTemplate and setAdUnitId must come before the first load.
     */
    private AdLoader createAdLoader(final ViewGroup container) {
        AdListener adListener = createAdListener();

        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(container.getContext(), getAdUnitId());

        adLoaderBuilder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                // Running releaseAd first disposes any pending timeout or event subscriptions and
                // destroys the previous ad, so a reload never keeps two ads alive.
                releaseAd();

                nativeAd = ad;

                // If the view was destroyed while the request was in flight, the new ad is
                // destroyed at once and an error with code -1 is reported instead of showing it.
                if (adView == null) {
                    hideViewAndNotifyError(adView, -1, "nativeAdView is null");
                    nativeAd = null;
                    ad.destroy();
                    return;
                } else {
                    fillAdView(ad, adView);
                    // The view is added only on the first successful load; on later loads it is
                    // already a child and is just refilled.
                    if (adView.getParent() == null) {
                        container.addView(adView);
                    }
                }

                // Forward video lifecycle events when the ad has video content.
                MediaContent mediaContent = ad.getMediaContent();
                // Video callbacks are registered only when the ad carries video, forwarding to
                // videoListener.
                if (mediaContent != null && mediaContent.hasVideoContent()) {
                    ad.getMediaContent().getVideoController().setVideoLifecycleCallbacks(createVideoCallbacks());
                }

                // Passing false hides the container's placeholder layout that loadAd showed with
                // true; in NativeAdContainer this toggles ads_layout between VISIBLE and GONE.
                setContainerVisible(false);
            }
        });


        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(template.getVideoSettings().isMuted()).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions).build(); // Methods in the NativeAdOptions.Builder class can be used here to specify individual options settings.

        adLoaderBuilder.withNativeAdOptions(adOptions);

        adLoaderBuilder.withAdListener(adListener); // To receive callbacks when certain events occur in the ad lifecycle.

        return adLoaderBuilder.build();
    }

    /**
     * videoListener is read when each event fires, so a listener set later, or cleared by destroy,
     * takes effect without re-registering.
     */
    private VideoController.VideoLifecycleCallbacks createVideoCallbacks() {
        return new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                if (videoListener != null) {
                    videoListener.onVideoEnd();
                }
            }

            @Override
            public void onVideoPause() {
                if (videoListener != null) {
                    videoListener.onVideoPause();
                }
            }

            @Override
            public void onVideoPlay() {
                if (videoListener != null) {
                    videoListener.onVideoPlay();
                }
            }

            @Override
            public void onVideoStart() {
                if (videoListener != null) {
                    videoListener.onVideoStart();
                }
            }
        };
    }

    /**
     * The headline is written without a check. Each other asset is skipped when the layout has no
     * view for it, and otherwise hidden when the ad lacks that asset. Missing text, price, store,
     * rating and advertiser assets become INVISIBLE and keep their space, while a missing icon
     * becomes GONE and collapses. setNativeAd is called only after every view is filled.
     */
    private void fillAdView(NativeAd nativeAd, NativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Optional assets are hidden when the ad does not provide them.
        View bodyView = adView.getBodyView();
        if (bodyView != null) {
            if (nativeAd.getBody() == null) {
                bodyView.setVisibility(View.INVISIBLE);
            } else {
                bodyView.setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }
        }

        View callToActionView = adView.getCallToActionView();
        if (callToActionView != null) {
            if (nativeAd.getCallToAction() == null) {
                callToActionView.setVisibility(View.INVISIBLE);
            } else {
                callToActionView.setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }
        }

        View iconView = adView.getIconView();
        if (iconView != null) {
            if (nativeAd.getIcon() == null) {
                iconView.setVisibility(View.GONE);
            } else {
                ((ImageView) iconView).setImageDrawable(nativeAd.getIcon().getDrawable());
                iconView.setVisibility(View.VISIBLE);
            }
        }

        View priceView = adView.getPriceView();
        if (priceView != null) {
            if (nativeAd.getPrice() == null) {
                priceView.setVisibility(View.INVISIBLE);
            } else {
                priceView.setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }
        }

        View storeView = adView.getStoreView();
        if (storeView != null) {
            if (nativeAd.getStore() == null) {
                storeView.setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) storeView).setText(nativeAd.getStore());
            }
        }

        View starRatingView = adView.getStarRatingView();
        if (starRatingView != null) {
            if (nativeAd.getStarRating() == null) {
                starRatingView.setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) starRatingView).setRating(nativeAd.getStarRating().floatValue());
                starRatingView.setVisibility(View.VISIBLE);
            }
        }

        View advertiserView = adView.getAdvertiserView();
        if (advertiserView != null) {
            if (nativeAd.getAdvertiser() == null) {
                advertiserView.setVisibility(View.INVISIBLE);
            } else {
                ((TextView) advertiserView).setText(nativeAd.getAdvertiser());
                advertiserView.setVisibility(View.VISIBLE);
            }
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Calling it with no ad held only disposes the pending subscriptions.
     */
    public void releaseAd() {
        disposeAll();
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    /**
     * Shows the placeholder, reports an impression for the current view to the listener, then
     * sends a request built from the AdMob network's AdRequest.Builder.
     */
    protected void loadAd(ViewGroup container) {
        setContainerVisible(true);
        trackImpression(adView);

        if (adLoader == null) {
            adLoader = createAdLoader(container);
        }

        // Start loading the ad now.
        AdRequest.Builder builder = AdManager.getInstance().getNetworks().getAdmobNetwork().createAdRequest();
        adLoader.loadAd(builder.build());
    }

    @Override
    public AdNetwork getAdType() {
        return AdNetwork.ADMOB;
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void destroy() {
        // The ad is released and the listeners are cleared only when a view exists, but the
        // loader, view and template are cleared in every case.
        if (adView != null) {
            releaseAd();
            listener = null;
            videoListener = null;
            adView.destroy();
        }

        adLoader = null;
        adView = null;
        template = null;
    }

    /**
     * Inflates without a parent and registers each asset view by its template id; ids absent from
     * the layout give null, which fillAdView skips. Any failure, such as a null template or a
     * layout root that is not a NativeAdView, is reported with code -1.
     */
    @Override
    public void inflateView(ViewGroup container) {
        try {
            // Inflate the ad layout and register its asset views.
            adView = (NativeAdView) LayoutInflater.from(container.getContext()).inflate(template.getNativeLayoutId(), null);
            MediaView mediaView = adView.findViewById(template.getMediaViewId());
            adView.setMediaView(mediaView);
            adView.setHeadlineView(adView.findViewById(template.getTitleViewId()));
            adView.setBodyView(adView.findViewById(template.getBodyViewId()));
            adView.setCallToActionView(adView.findViewById(template.getCallToActionViewId()));
            adView.setIconView(adView.findViewById(template.getIconViewId()));
            adView.setPriceView(adView.findViewById(template.getPriceViewId()));
            adView.setStarRatingView(adView.findViewById(template.getRatingViewId()));
            adView.setStoreView(adView.findViewById(template.getStoreViewId()));
            adView.setAdvertiserView(adView.findViewById(template.getAdvertiserViewId()));
        } catch (Throwable e) {
            hideViewAndNotifyError(adView, -1, e.toString());
        }
    }

    @Override
    public void show(ViewGroup container) {
        // A request still in progress makes show a no-op, so repeated calls don't stack loads.
        if (adLoader != null && adLoader.isLoading()) return;

        if (adView == null) {
            return;
        }

        // When the network is not ready, a timeout task and a bus subscription are both
        // registered. The first event for this network disposes both, and on success it calls
        // loadAd with the same container.
        if (AdManager.getInstance().getNetworks().getAdmobNetwork().isInitialized()) {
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
