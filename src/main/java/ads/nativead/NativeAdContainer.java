/*
 * Hosts one native ad at a time in a FrameLayout and falls back across networks. Construction
 * inflates the container layout. Once AdManager is initialized, it creates one loader per
 * native-capable network in the repository's order, wires each to the shared callbacks and queues
 * its type. Callers set ad unit ids and templates. showNextAd takes the next configured type,
 * inflates its view and may show it, and a loader's finished event moves on to the next type. An
 * empty queue reports error -2.
 */
package ads.nativead;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.fenlavo.ads.model.AdLoadListener;
import com.fenlavo.ads.model.AdNetwork;
import com.fenlavo.ads.model.AdUnit;
import com.fenlavo.ads.model.AdsError;
import com.fenlavo.ads.model.AdsRepository;

import adconfig.AdRequestOptions;
import app.ads.AdCallbacks;
import app.ads.AdManager;
import app.ads.BannerListener;
import com.sunraylabs.tags_for_promo.R;
import app.core2.ErrorLogger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Container that contains wrapped in one layout ad banner
 */

public abstract class NativeAdContainer extends FrameLayout {

    /**
     * Set by setAdLoadListener and cleared by reset or an empty queue; receives the current ad on
     * each load.
     */
    private AdLoadListener adRequest;
    private BannerListener adCallback;
    private NativeVideoListener videoListener;

    private View adLayout;
    /**
     * Caps attempts when AdManager forces a network for testing; showNextAd decrements it on each
     * forced attempt.
     */
    private int testAttempts = 10;

    protected BaseNativeAd currentAd;
    /**
     * FIFO of network types still to try, filled only in initAds and consumed by showNextAd; reset
     * does not refill it.
     */
    private final Queue<AdNetwork> pendingTypes = new LinkedList<>();
    /**
     * One loader per enabled native network; configureAd ignores types missing here.
     */
    private final Map<AdNetwork, BaseNativeAd> adsByType = new HashMap<>();

    public NativeAdContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeAdContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAds();
    }

    private AdsRepository getAd() {
        return AdManager.getInstance().getAdChecker().getRepository();
    }

    private NativeAdContainer initAds() {
        // The layout is inflated before the initialization check, so adLayout exists even when no
        // loaders are created.
        LayoutInflater.from(getContext()).inflate(R.layout.native_ads_container, this);
        adLayout = findViewById(R.id.ads_layout);

        final boolean otherNetworkEnabled = AdManager.getInstance().getNetworks().getYandexNetwork().isEnabled();

        if (!AdManager.getInstance().isInitialized()) {
            return this;
        }

        adsByType.clear();
        pendingTypes.clear();

        // Yandex gets a loader only when its network is enabled; types without native support, or
        // not handled by the switch, get none.
        for (AdNetwork type : getAd().getNativeFormat().getAdTypes()) {
            if (type.hasNative()) {
                BaseNativeAd ad = null;
                switch (type) {
                    case ADMOB: {
                        ad = new AdmobNativeAd();
                        break;
                    }
                    case YANDEX: {
                        if (!otherNetworkEnabled) {
                            continue;
                        }

                        ad = new YandexNativeAd();
                        break;
                    }
                }

                if (ad != null) {
                    ad.setListener(internalCallback);
                    ad.setVideoListener(videoEventHandler);
                    adsByType.put(type, ad);
                    pendingTypes.add(type);
                }
            }
        }

        return this;
    }

    /**
     * Configure ad unit by type
     *
     * @param type      ad network type
     * @param template  ad template
     * @param adUnitId  ad network unique key
     */
    public NativeAdContainer configureAd(AdNetwork type,
                                         AdRequestOptions template,
                                         String adUnitId) {
        // Unknown types and empty ids are ignored, leaving that loader without an ad unit id so
        // showNextAd skips it.
        if (adsByType.isEmpty() || !adsByType.containsKey(type) || TextUtils.isEmpty(adUnitId)) {
            return this;
        }

        BaseNativeAd ad = adsByType.get(type);

        ad.setAdUnitId(adUnitId);
        ad.setTemplate(template);

        return this;
    }

    public NativeAdContainer addConfig(AdUnit unit) {
        if (unit != null) {
            // Maps an AdUnit's network, settings and placement id onto configureAd.
            configureAd(unit.getNetwork(), unit.getSettings(), unit.getPlacementId());
        }

        return this;
    }

    public NativeAdContainer addConfigs(List<AdUnit> list) {
        if (list != null) {
            for (AdUnit a : list) {
                addConfig(a);
            }
        }

        return this;
    }

    public abstract void setupLayout();

    public BaseNativeAd getCurrentAd() {
        return currentAd;
    }

    /**
     * The BannerListener is notified later via post. Turning loading on prepares the first ad
     * without showing it, and turning it off tears everything down. Exceptions from either path
     * become an error with code -1 instead of propagating.
     */
    protected void onLoadingChanged(final boolean loading) {
        post(new Runnable() {
            @Override
            public void run() {
                if (adCallback != null) {
                    adCallback.onLoadingChanged(loading);
                }
            }
        });

        try {
            if (loading) {
                showNextAd(false);
            } else {
                reset();
            }
        } catch (Throwable e) {
            internalCallback.onError(new AdsError(AdNetwork.NONE, -1, e.toString()));
        }
    }

    /**
     * Destroy all ads and remove their views
     */
    public NativeAdContainer reset() {
        // Ads are destroyed and currentAd is cleared, but the queue is kept. The layout detached
        // by removeAllViews is inflated again.
        adRequest = null;
        for (BaseNativeAd ad : adsByType.values()) {
            ad.destroy();
        }
        currentAd = null;

        // removeAllViews also detaches any ad view a loader added, so the layout is inflated again
        // to restore adLayout for setContainerVisible.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.native_ads_container, this);
        adLayout = findViewById(R.id.ads_layout);

        return this;
    }

    /**
     * Show next ad from the queue.
     */
    protected void showNextAd(boolean showImmediately) {
        // The previous loader is destroyed before the next one is chosen.
        if (currentAd != null) {
            currentAd.destroy();
            currentAd = null;
        }

        // A forced network overrides the queue without consuming it. With testAttempts at 10, the
        // forced type is used on nine calls; on the tenth the counter reaches 0 and the type
        // becomes null, as if the queue were empty.
        AdNetwork type = AdManager.getInstance().getForcedNetwork("native");
        if (type != null) {
            ErrorLogger.log("Native " + type + " testForceAttempts: " + testAttempts);
            if (--testAttempts <= 0) {
                type = null;
            }
        } else {
            type = pendingTypes.poll();
        }

        if (type != null) {
            currentAd = adsByType.get(type);
            // A type with no loader or no ad unit id is skipped by recursing. Each recursive call
            // either polls one queue entry or decrements testAttempts, so the recursion ends.
            if (currentAd == null || TextUtils.isEmpty(currentAd.getAdUnitId())) {
                showNextAd(showImmediately);
            } else {
                currentAd.inflateView(this);
                if (showImmediately) {
                    displayCurrentAd();
                }
            }
        } else {
            // With nothing left, the load listener is dropped and error -2 goes through
            // internalCallback, so adCallback sees it too.
            adRequest = null;
            AdsError error = new AdsError(AdNetwork.NONE, -2, "No ads in the queue for showing");
            internalCallback.onError(error);
        }
    }

    /**
     * The loader's show returns without loading unless inflateView was called for it first.
     */
    public void displayCurrentAd() {
        if (currentAd != null) {
            currentAd.show(this);
        }
    }

    /**
     * Registering a listener also starts the current ad, so an ad prepared with showNextAd(false)
     * begins loading here.
     */
    public void setAdLoadListener(AdLoadListener listener) {
        this.adRequest = listener;
        displayCurrentAd();
    }

    public NativeAdContainer setAdCallback(BannerListener adCallback) {
        this.adCallback = adCallback;
        return this;
    }

    /**
     * Bridges every loader event to the outer BannerListener; setContainerVisible switches the
     * placeholder between VISIBLE and GONE.
     */
    final private AdCallbacks internalCallback = new AdCallbacks() {

        @Override
        public void setContainerVisible(boolean visible) {
            final int visibility = visible ? View.VISIBLE : View.GONE;
            adLayout.setVisibility(visibility);
        }

        @Override
        public void onLoadingChanged(boolean loading) {
            super.onLoadingChanged(loading);
            if (adCallback != null) {
                adCallback.onLoadingChanged(loading);
            }
        }

        @Override
        public void onError(AdsError error) {
            super.onError(error);
            if (adCallback != null) {
                adCallback.onError(error);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (adCallback != null) {
                adCallback.onAdOpened();
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (adCallback != null) {
                adCallback.onAdClosed();
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (adCallback != null) {
                adCallback.onAdClicked();
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (adCallback != null) {
                adCallback.onAdLoaded();
            }

            // After the outer callback, the load listener receives currentAd as the holder, giving
            // it the ad's view and network.
            if (adRequest != null) {
                adRequest.onAdLoaded(currentAd);
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (adCallback != null) {
                adCallback.onAdImpression();
            }
        }

        @Override
        public void onImpression(View view, AdNetwork network) {
            if (adCallback != null) {
                adCallback.onImpression(view, network);
            }
        }

        // A finished loader makes the next network inflate and start at once, because
        // showImmediately is true.
        @Override
        public void onFinished() {
            super.onFinished();
            showNextAd(true);
        }
    };

    /**
     * Forwards each video event to videoListener when one is set.
     */
    final private NativeVideoListener videoEventHandler = new NativeVideoListener() {

        @Override
        public void onVideoPlay() {
            if (videoListener != null) {
                videoListener.onVideoPlay();
            }
        }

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
        public void onVideoStart() {
            if (videoListener != null) {
                videoListener.onVideoStart();
            }
        }
    };

    @Override
    public Parcelable onSaveInstanceState() {
        // State is a Bundle holding the superclass state under "superState" plus whatever each
        // loader writes; the base loaders write nothing.
        Bundle bundle = new Bundle();
        Parcelable superState = super.onSaveInstanceState();
        bundle.putParcelable("superState", superState);

        for (BaseNativeAd ad : adsByType.values()) {
            ad.saveState(bundle);
        }
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // setupLayout runs after the loaders restore their state. super receives the unwrapped
        // state, or the original state when it is not a Bundle.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            state = bundle.getParcelable("superState");

            for (BaseNativeAd ad : adsByType.values()) {
                ad.restoreState(bundle);
            }

            setupLayout();
        }
        super.onRestoreInstanceState(state);
    }
}
