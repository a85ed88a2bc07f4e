/*
 * Wraps the Google Mobile Ads AdView as one BannerBase network. loadAd checks the ad unit id, then
 * either calls showAd at once when the AdMob network is initialized or registers a timeout task
 * and a subscription with the base class. showAd builds the AdView on first use, adds it hidden to
 * the parent and turns SDK callbacks into the base listener's events; later calls reload the same
 * view. setSizeType and getAdSize share the cached adSize, and destroy disposes pending work and
 * tears the view down.
 */
package com.fenlavo.ads.banner;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.ads.AdManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.fenlavo.ads.model.AdNetwork;
import com.fenlavo.ads.model.BaseAdController;
import io.reactivex.disposables.Disposable;

class AdMobBanner extends BannerBase {

	private AdSize adSize;
	private AdView adView;

	/**
	 * Computes the anchored adaptive size only when no fixed size was chosen, then caches it, so
	 * the width comes from the first parent seen until setSizeType(-1) clears it.
	 */
	private AdSize getAdSize(ViewGroup parent) {
		if (adSize == null) {
			adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(parent.getContext(), getAdWidthDp(parent));
		}

		return adSize;
	}

	private AdRequest buildRequest() {
		return AdManager.getInstance().getNetworks().getAdmobNetwork().createAdRequest().build();
	}

	@Override
	public void restoreState(Bundle state) {
		// Reads the same "admobAdId" key that saveState writes; BannerAds hands every banner one
		// shared Bundle, so each network needs its own key.
		adUnitId = state.getString("admobAdId");
	}

	@Override
	public void saveState(Bundle outState) {
		outState.putString("admobAdId", adUnitId);
	}

	@Override
	public BaseAdController setSizeType(int sizeType) {
		// Values with no case, such as 2, leave adSize as it was, while the base class still
		// receives the value.
		switch (sizeType) {
			case 1:
				adSize = AdSize.LARGE_BANNER;
				break;
			case -1:
				adSize = null;
				break;
			case 0:
				adSize = AdSize.BANNER;
				break;
			case 3:
				adSize = AdSize.MEDIUM_RECTANGLE;
				break;
		}
		return super.setSizeType(sizeType);
	}

	@Override
	public void loadAd(ViewGroup parent) {
		if (isAdUnitIdEmpty()) {
			notifyError(-3, "adId or placementId is null or empty");
			return;
		}
		/**
		 * Check pass through
		 */
		if (AdManager.getInstance().getNetworks().getAdmobNetwork().isInitialized()) {
			showAd(parent);
		} else {
			// Both disposables go to the base class so that destroy's disposeAll can release them
			// if the view is torn down first.
			Disposable disposableTask = createTimeoutTask();
			Disposable disposableAd = subscribeAd(parent, adView);

			addDisposable(disposableTask);
			addDisposable(disposableAd);
		}
	}

	@Override
	public AdNetwork getAdType() {
		return AdNetwork.ADMOB;
	}

	@Override
	public void destroy() {
		// Pending work is disposed before the view goes, and the AdView listener is detached
		// before destroy so no late SDK callback reaches a destroyed view.
		disposeAll();
		if (adView != null) {
			try {
				adView.setAdListener(null);
			} catch (Throwable ignore) {
			}
			adView.destroy();
			adView = null;
			listener = null;
		}
	}

	@Override
	protected void showAd(ViewGroup parent) {

		// The view starts GONE and only becomes visible in onAdLoaded or onAdClosed, so a failed
		// load never shows an empty slot in the parent.
		if (adView == null) {

			adView = new AdView(parent.getContext());
			adView.setVisibility(View.GONE);

			AdSize adSize = getAdSize(parent);
			adView.setAdSize(adSize);
			adView.setAdUnitId(adUnitId);
			parent.addView(adView, createLayoutParams());
			parent.requestLayout();
			adView.setAdListener(new AdListener() {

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
					int adsErrorCode = error.getCode();
					String errorMessage = error.getMessage();
					hideViewAndNotifyError(adView, adsErrorCode, errorMessage);
				}

				@Override
				public void onAdLoaded() {
					if (adView != null) {
						adView.setVisibility(View.VISIBLE);
						// Posting defers notifyLoaded to the view's message queue, so it runs
						// after the visibility change has been handed to layout.
						adView.post(new Runnable() {
							@Override
							public void run() {
								notifyLoaded();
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
			});

			final AdRequest request = buildRequest();
			adView.loadAd(request);

		} else if (!adView.isLoading()) {

			final AdRequest request = buildRequest();
			parent.requestLayout();
			adView.loadAd(request);
			adView.resume();

		}
	}

}
