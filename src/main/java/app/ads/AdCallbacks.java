package app.ads;

import com.fenlavo.ads.model.AdsError;

/**
 * The callbacks an ad controller reports to its container. It keeps whether an ad is loading or
 * loaded; a controller that finishes without an ad moves the container on through onShowNext.
 */
public abstract class AdCallbacks extends BannerListener {

    private boolean loading;
    private boolean loaded;

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The container tries its next network; no ad is loaded until that one reports.
     */
    public void onShowNext() {
        loaded = false;
    }

    @Override
    public void onLoadStarted() {
        loading = true;
    }

    @Override
    public void onLoaded() {
        loading = false;
        loaded = true;
        onAdLoaded();
    }

    @Override
    public void onError(AdsError error) {
        loading = false;
    }

    /**
     * Follows an error: the controller gave up, so the next network is asked for.
     */
    public void onFinished() {
        if (!loaded) {
            onShowNext();
        }
    }

    @Override
    public void onShown() {
        onAdShown();
    }

    public void onClicked() {
        onAdClicked();
    }

    /**
     * A native ad shows its container while a request runs and hides it once its view is in place.
     */
    public void setContainerVisible(boolean visible) {
    }

    public void onLeftApp() {
    }
}
