/*
 * Shows the app's own banner images from a repository. loadAd gets the repository from adCheck,
 * loads the banner list on the io scheduler, and then on the main thread replaces the ImageView in
 * the container and starts a Refresher that ticks every 30 seconds over one day. On each tick a
 * random item is chosen, the image view is sized from that item's dimensions and the image is
 * loaded with Glide; ImageLoadListener shows it and sets up click and impression reporting. Every
 * failure reaches the listener as an AdsError with code -1, followed by onFinished.
 */
package com.fenlavo.ads.banner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.ads.AdChecker;
import com.bumptech.glide.Glide;
import com.fenlavo.ads.model.AdNetwork;
import com.fenlavo.ads.model.AdsError;
import com.fenlavo.ads.model.AdsRepository;
import com.fenlavo.ads.model.BannerItem;
import app.json.BannerList;
import app.core2.ListUtils;
import util.Refresher;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.SingleOnSubscribe;

class FenlavoBanner extends BannerBase {

    /**
     * In seconds; loadAd converts it to milliseconds for the Refresher.
     */
    private final long refreshInterval = 30;

    /**
     * Display density, set when a fetch succeeds and used by bindImage to turn item sizes into
     * pixels.
     */
    private float density;
    private Disposable loadSubscription;

    /**
     * Package-visible so that ImageLoadListener can make it visible and attach the click handler.
     */
    ImageView imageView;
    private Refresher refresher;

    /**
     * Replaced by each successful fetch. It starts empty, so a tick before any fetch reports "No
     * ad for showing".
     */
    private BannerList<BannerItem> adList = new BannerList<>();

    /**
     * Set through setAdCheck and needed by loadAd. The click and impression reporters also read it
     * and skip reporting when it is null.
     */
    AdChecker adCheck;

    public FenlavoBanner() {
        // This network has no per-placement id, so a fixed key is stored as the unit id.
        setAdUnitId("custom_key");
    }

    private void clearRefresher() {
        if (refresher != null) {
            refresher.cancel();
        }
    }

    /**
     * Wraps the blocking repository.loadBanners call in a Single. A result that ListUtils.isEmpty
     * treats as empty is swapped for a new empty BannerList before onSuccess, and any Throwable is
     * sent to onError.
     */
    private Single<BannerList<BannerItem>> fetchAds(final Context context, final AdsRepository repository) {
        return Single.create(new SingleOnSubscribe<BannerList<BannerItem>>() {
            @Override
            public void subscribe(SingleEmitter<BannerList<BannerItem>> emitter) throws Exception {
                try {
                    // If the subscriber has already been disposed, the repository is not queried
                    // at all.
                    if (!emitter.isDisposed()) {
                        BannerList<BannerItem> items = repository.loadBanners(context);
                        if (ListUtils.isEmpty(items)) {
                            items = new BannerList<>();
                        }
                        emitter.onSuccess(items);
                    }
                } catch (Throwable t) {
                    emitter.onError(t);
                }
            }
        });
    }

    void openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    intent.setData(Uri.parse(url));
                    imageView.getContext().startActivity(intent);
                } catch (Exception e) {
                    intent.setData(Uri.parse(url));
                    imageView.getContext().startActivity(intent);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Reports nothing when no listener is set.
     */
    void reportError(String msg) {
        if (listener != null) {
            final AdsError error = new AdsError(getAdType(), -1, msg);
            listener.onError(error);
            listener.onFinished();
        }
    }

    private Refresher.TickListener tickListener = new Refresher.TickListener() {
        @Override
        public void onTick(long tickCount) {
            try {

                // An empty list stops the refresher before reporting, so the message is reported
                // once and not on every later tick.
                if (ListUtils.isEmpty(adList)) {
                    clearRefresher();
                    reportError("No ad for showing");
                    return;
                }

                // With 3 items, nextInt(3) gives 0, 1 or 2; the same item can be chosen on
                // consecutive ticks.
                final int index = new Random().nextInt(adList.size());
                BannerItem item = adList.get(index);
                bindImage(item);

            } catch (Throwable t) {
                reportError(t.toString());
                clearRefresher();
            }
        }
    };

    /**
     * Needs imageView to be attached with layout params, which addView in loadAd provides. For
     * example, a 320x50 item at density 3 is sized to 960x150 px before Glide loads its image.
     */
    private void bindImage(final BannerItem item) {
        if (item != null) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = (int) (item.width * density);
            params.height = (int) (item.height * density);
            imageView.requestLayout();
            final String url = item.image;
            Glide.with(imageView.getContext()).load(url).listener(new ImageLoadListener(this, item)).into(imageView);
        }
    }

    @Override
    public void loadAd(final ViewGroup container) {

        if (adCheck == null) {
            reportError("adCheck is null");
            return;
        }

        final AdsRepository repository = adCheck.getRepository();
        if (repository == null) {
            reportError("Ad is null");
            return;
        }

        // The application context is used both for the fetch and for building the ImageView.
        final Context context = container.getContext().getApplicationContext();

        loadSubscription = fetchAds(context, repository).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<BannerList<BannerItem>>() {
                    @Override
                    public void onSuccess(BannerList<BannerItem> items) {

                        adList = items;

                        // On an empty result, any earlier refresher keeps running; its next tick
                        // sees the empty adList and then stops itself.
                        if (ListUtils.isEmpty(adList)) {
                            reportError("No ad for showing");
                            return;
                        }

                        // The previous refresher and image view are removed first, so repeated
                        // loadAd calls leave one image view and one refresher.
                        clearRefresher();
                        if (imageView != null && imageView.getParent() instanceof ViewGroup) {
                            ((ViewGroup) imageView.getParent()).removeView(imageView);
                        }

                        imageView = new ImageView(context);
                        imageView.setAdjustViewBounds(true);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                        // Hidden until ImageLoadListener.onResourceReady makes it visible.
                        imageView.setVisibility(View.GONE);

                        container.addView(imageView, createLayoutParams());

                        // A one-day span at a 30-second interval covers 86,400,000 / 30,000 = 2880
                        // intervals.
                        final long totalMillis = TimeUnit.DAYS.toMillis(1);
                        final long intervalMillis = TimeUnit.SECONDS.toMillis(refreshInterval);

                        refresher = new Refresher(totalMillis, intervalMillis);
                        refresher.setListener(tickListener);
                        refresher.start();

                        density = context.getResources().getDisplayMetrics().density;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        reportError(throwable.toString());
                    }
                });
    }

    public void hideImage() {
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public AdNetwork getAdType() {
        return AdNetwork.FENLAVO;
    }

    void setAdCheck(AdChecker adCheck) {
        this.adCheck = adCheck;
    }

    @Override
    public void destroy() {

        // Disposing a fetch that is still running keeps onSuccess from adding a view to the
        // container after destroy.
        if (loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
        }

        hideImage();
        clearRefresher();

        // With imageView null, a Glide callback that arrives later skips showing the image and
        // wiring the click handler.
        imageView = null;
    }
}
