/*
 * Hosts a chain of network banners inside one FrameLayout and falls back from one network to the
 * next. createAdViews builds one BannerBase per network in the repository's banner format and
 * queues them in that order; configure then sets ids and sizes on those instances. checkConsent
 * asks the AdChecker whether banners may show and feeds the answer to loadAd, which starts
 * showNext. Each banner reports through the shared adListener, whose onShowNext moves to the next
 * queued network, and every event is forwarded to the outer BannerListener. createAdViews must run
 * before configure, checkConsent or state restore, since those only reach banners already in
 * adViews.
 */
package com.fenlavo.ads.banner;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.ads.AdCallbacks;
import app.ads.AdChecker;
import app.ads.AdManager;
import app.ads.BannerListener;
import app.core2.ErrorLogger;
import com.fenlavo.ads.model.AdNetwork;
import com.fenlavo.ads.model.AdsError;
import com.fenlavo.ads.model.AdsRepository;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class BannerAds extends FrameLayout {

	private BannerListener listener;
	private final Queue<AdNetwork> adQueue;
	private final HashMap<AdNetwork, BannerBase> adViews;
	private int paddingTop;
	private int paddingBottom;

	/**
	 * Caps loads of a forced network: starting at 10, calls one to nine load it and the tenth
	 * gives up. The field is private and only decremented, so the cap lasts for the life of this
	 * view.
	 */
	private int forceAttemptsLeft = 10;

	/**
	 * Shared by every banner; each callback runs the base AdCallbacks first, then forwards to the
	 * outer listener, while onShowNext drives the fallback to the next network.
	 */
	private final AdCallbacks adListener = new AdCallbacks() {
		@Override
		public void onError(AdsError adsError) {
			super.onError(adsError);
			if (listener != null) {
				listener.onError(adsError);
			}
		}

		@Override
		public void onLoadingChanged(boolean isLoading) {
			super.onLoadingChanged(isLoading);
			if (listener != null) {
				listener.onLoadingChanged(isLoading);
			}
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
			if (listener != null) {
				listener.onAdOpened();
			}
		}

		@Override
		public void onAdClosed() {
			super.onAdClosed();
			if (listener != null) {
				listener.onAdClosed();
			}
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			if (listener != null) {
				listener.onAdLoaded();
			}
		}

		@Override
		public void onAdShown() {
			super.onAdShown();
			if (listener != null) {
				listener.onAdShown();
			}
		}

		@Override
		public void onAdClicked() {
			super.onAdClicked();
			if (listener != null) {
				listener.onAdClicked();
			}
		}

		@Override
		public void onShowNext() {
			super.onShowNext();
			BannerAds.this.showNext();
		}
	};

	public BannerAds(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BannerAds(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		adViews = new HashMap<>();
		adQueue = new LinkedList<>();
	}

	private AdsRepository getAd() {
		return getAdChecker().getRepository();
	}

	private AdChecker adChecker = null;

	private AdChecker getAdChecker() {
		if (adChecker == null) {
			adChecker = AdManager.getInstance().getAdChecker();
		}
		return adChecker;
	}

	/**
	 * Only touches a banner that createAdViews already built; a null network, empty id or unbuilt
	 * network is silently ignored.
	 */
	public BannerAds configure(AdNetwork adNetwork, int sizeType, String adUnitId) {
		if (adNetwork != null && !TextUtils.isEmpty(adUnitId)) {
			final BannerBase base = adViews.get(adNetwork);
			if (base != null) {
				base.setAdUnitId(adUnitId);
				base.setSizeType(sizeType);
			}
		}
		return this;
	}

	protected void loadAd(boolean loadAds) {
		// The loading flag reaches the outer listener through the view's message queue, after the
		// synchronous work below.
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onLoadingChanged(loadAds);
				}
			}
		});
		try {
			if (loadAds) {
				if (!isAdLoaded()) {
					adListener.onShowNext();
				}
			} else {
				destroyAds();
			}
		} catch (Throwable e) {
			// Any failure while starting or tearing down becomes an AdsError with network NONE and
			// code -1.
			adListener.onError(new AdsError(AdNetwork.NONE, -1, e.toString()));
		}
	}

	public void destroyAds() {
		try {
			// Each banner is destroyed but kept in adViews and the queue, so it can be loaded
			// again later.
			for (BannerBase banner : adViews.values()) {
				banner.destroy();
			}
			removeAllViews();
		} catch (NullPointerException ignore) {
		}
	}

	public boolean isAdLoaded() {
		return adListener.isLoaded();
	}

	public BannerAds createAdViews() {
		boolean isDebug = AdManager.getInstance().isDebug();

		// When ads are disabled the earlier banners and queue are kept untouched rather than
		// cleared.
		if (!AdManager.getInstance().isAdsEnabled()) {
			return this;
		}

		adViews.clear();
		adQueue.clear();

		BannerBase banner;

		for (AdNetwork adNetwork : getAd().getBannerFormat().getAdTypes()) {
			if (!adNetwork.hasBanner()) {
				continue;
			}

			switch (adNetwork) {
				case ADMOB:
					banner = new AdMobBanner();
					break;
				case FACEBOOK:
					// Facebook, Unity and Yandex banners are only built when AdManager reports
					// debug mode.
					banner = isDebug ? new FacebookBanner() : null;
					break;
				case UNITY:
					banner = isDebug ? new UnityBanner() : null;
					break;
				case YANDEX:
					banner = isDebug ? new YandexBannerAdapter() : null;
					break;
				case INMOBI:
					banner = new InMobiBannerAdapter();
					break;
				case APPLOVIN:
					banner = new AppLovinBanner();
					break;
				case FENLAVO:
					FenlavoBanner fenlavo;
					banner = fenlavo = new FenlavoBanner();
					// The checker is handed over at build time, so a later setAdChecker does not
					// reach an existing FenlavoBanner.
					fenlavo.setAdCheck(getAdChecker());
					break;
				default:
					banner = null;
			}

			if (banner != null) {
				banner.setListener(adListener);
				// If a network is listed twice, the map keeps the later instance while the queue
				// holds the network twice.
				adViews.put(adNetwork, banner);
				adQueue.add(adNetwork);
			}
		}

		return this;
	}

	public boolean hasNoBanners() {
		return adViews.isEmpty();
	}

	public void checkConsent() {
		final Observable<Boolean> observable = getAdChecker().canShowBanner();
		// A null observable means no load is started and no event is sent.
		if (observable != null) {
			observable.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new DisposableObserver<Boolean>() {
						@Override
						public void onNext(Boolean consent) {
							// A null answer or a forced banner network both load; otherwise the
							// answer itself decides between loading and destroying.
							if (consent == null || AdManager.getInstance().getForcedNetwork("banner") != null) {
								loadAd(true);
							} else {
								loadAd(consent);
							}
						}

						@Override
						public void onComplete() {
						}

						@Override
						public void onError(Throwable e) {
							ErrorLogger.log("Banner availability error: " + e);
							adListener.onError(new AdsError(AdNetwork.NONE, -1, "Availability check failed"));
						}
					});
		}
	}

	public BannerAds setListener(BannerListener listener) {
		this.listener = listener;
		return this;
	}

	protected void showNext() {
	AdNetwork next = AdManager.getInstance().getForcedNetwork("banner");
	// A forced network is not taken from the queue, so the normal order stays intact for later
	// calls.
	if (next == null) {
		next = adQueue.poll();
	} else {
            // A network forced for testing only gets a limited number of attempts
            ErrorLogger.log("Banner " + next + " testForceAttempts: " + forceAttemptsLeft);
		if (--forceAttemptsLeft <= 0) {
			next = null;
		}
	}

	if (next != null) {
		// Every banner is destroyed first so only the chosen network holds a view in this layout.
		for (BannerBase banner : adViews.values()) {
			banner.destroy();
		}
		setPadding(0, paddingBottom, 0, paddingTop);

		final BannerBase base = adViews.get(next);
		// A forced network that createAdViews did not build ends up here with code -2.
		if (base == null) {

			final AdsError error = new AdsError(AdNetwork.NONE, -2, "No ads in the queue for showing");
			adListener.onError(error);

		} else if (base.isActive()) {

			base.setListener(adListener);
			base.loadAd(this);

		} else {

			// An inactive banner is skipped by recursing into the next queued network; the
			// recursion ends once poll returns null.
			adListener.onShowNext();

		}
	} else {

		final AdsError error = new AdsError(AdNetwork.NONE, -2, "No ads in the queue for showing");
		adListener.onError(error);

	}
}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			final Bundle bundle = (Bundle) state;

			// Keys pair with onSaveInstanceState: paddingTop round-trips through "bM" and
			// paddingBottom through "tM".
			paddingTop = bundle.getInt("bM");
			paddingBottom = bundle.getInt("tM");

			final Parcelable superState = bundle.getParcelable("superState");
			for (BannerBase banner : adViews.values()) {
				banner.restoreState(bundle);
				banner.setWidth(paddingTop);
				banner.setHeight(paddingBottom);
			}

			// Restoring restarts the consent check, which in turn loads a banner again.
			checkConsent();

			state = superState;
		}

		super.onRestoreInstanceState(state);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		final Bundle bundle = new Bundle();
		bundle.putParcelable("superState", super.onSaveInstanceState());

		bundle.putInt("bM", paddingTop);
		bundle.putInt("tM", paddingBottom);

		for (BannerBase banner : adViews.values()) {
			// All banners write into one Bundle, each under its own key.
			banner.saveState(bundle);
		}

		return bundle;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		destroyAds();
	}

	public void setAdChecker(AdChecker adChecker) {
		if (adChecker == null) {
			throw new RuntimeException("AdChecker should not be null");
		}
		this.adChecker = adChecker;
	}
}
