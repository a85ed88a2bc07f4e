/*
 * Holds, for each ad network, the layout a native ad is inflated from and the ids of the views its
 * assets go into. The abstract base keeps the eight ids every network shares. AdmobOptions adds
 * store and advertiser view ids and video settings, and YandexOptions adds seven more view ids.
 * Every field is final and set once by a constructor, so an instance never changes after it is
 * built and each getter only reads back what was passed.
 */
package adconfig;

/**
 * The template a native ad is drawn with: the layout to inflate and the ids of the asset views in
 * it, for each network's native loader.
 */
public abstract class AdRequestOptions {

    /**
     * No value is checked here; each getter returns exactly the int the constructor received.
     */
    private final int nativeLayoutId;
    private final int mediaViewId;
    private final int titleViewId;
    private final int bodyViewId;
    private final int callToActionViewId;
    private final int iconViewId;
    private final int priceViewId;
    private final int ratingViewId;

    /**
     * The constructor is protected, so only a subclass builds one. All eight parameters are ints
     * in a fixed order, so swapping two arguments still compiles but binds an asset to the wrong
     * view.
     */
    protected AdRequestOptions(int nativeLayoutId, int mediaViewId, int titleViewId, int bodyViewId,
                               int callToActionViewId, int iconViewId, int priceViewId, int ratingViewId) {
        this.nativeLayoutId = nativeLayoutId;
        this.mediaViewId = mediaViewId;
        this.titleViewId = titleViewId;
        this.bodyViewId = bodyViewId;
        this.callToActionViewId = callToActionViewId;
        this.iconViewId = iconViewId;
        this.priceViewId = priceViewId;
        this.ratingViewId = ratingViewId;
    }

    public int getNativeLayoutId() {
        return nativeLayoutId;
    }

    public int getMediaViewId() {
        return mediaViewId;
    }

    public int getTitleViewId() {
        return titleViewId;
    }

    public int getBodyViewId() {
        return bodyViewId;
    }

    public int getCallToActionViewId() {
        return callToActionViewId;
    }

    public int getIconViewId() {
        return iconViewId;
    }

    public int getPriceViewId() {
        return priceViewId;
    }

    public int getRatingViewId() {
        return ratingViewId;
    }

    /**
     * Whether a video ad starts muted.
     */
    public static class VideoSettings {

        private final boolean muted;

        public VideoSettings(boolean muted) {
            this.muted = muted;
        }

        public boolean isMuted() {
            return muted;
        }
    }

    /**
     * Options for AdMob: the shared ids plus the store and advertiser view ids and whether video
     * starts muted.
     */
    public static class AdmobOptions extends AdRequestOptions {

        private final int storeViewId;
        private final int advertiserViewId;
        /**
         * This is the reference the constructor received, and getVideoSettings returns that same
         * object.
         */
        private final VideoSettings videoSettings;

        public AdmobOptions(int nativeLayoutId, int mediaViewId, int titleViewId, int bodyViewId,
                            int callToActionViewId, int iconViewId, int priceViewId, int ratingViewId,
                            int storeViewId, int advertiserViewId, VideoSettings videoSettings) {
            // The first eight arguments go to the base constructor in its own order, so the shared
            // getters read the same ids for every network.
            super(nativeLayoutId, mediaViewId, titleViewId, bodyViewId, callToActionViewId, iconViewId,
                    priceViewId, ratingViewId);
            this.storeViewId = storeViewId;
            this.advertiserViewId = advertiserViewId;
            this.videoSettings = videoSettings;
        }

        public int getStoreViewId() {
            return storeViewId;
        }

        public int getAdvertiserViewId() {
            return advertiserViewId;
        }

        public VideoSettings getVideoSettings() {
            return videoSettings;
        }
    }

    /**
     * Options for Yandex: the shared ids plus seven view ids of its own, for age, domain, favicon,
     * feedback, review count, sponsored label and warning.
     */
    public static class YandexOptions extends AdRequestOptions {

        private final int ageViewId;
        private final int domainViewId;
        private final int faviconViewId;
        private final int feedbackViewId;
        private final int reviewCountViewId;
        private final int sponsoredViewId;
        private final int warningViewId;

        /**
         * There are fifteen int parameters. The first eight follow the base order, and the last
         * seven fill this class's fields in the order they are declared below.
         */
        public YandexOptions(int nativeLayoutId, int mediaViewId, int titleViewId, int bodyViewId,
                             int callToActionViewId, int iconViewId, int priceViewId, int ratingViewId,
                             int ageViewId, int domainViewId, int faviconViewId, int feedbackViewId,
                             int reviewCountViewId, int sponsoredViewId, int warningViewId) {
            super(nativeLayoutId, mediaViewId, titleViewId, bodyViewId, callToActionViewId, iconViewId,
                    priceViewId, ratingViewId);
            this.ageViewId = ageViewId;
            this.domainViewId = domainViewId;
            this.faviconViewId = faviconViewId;
            this.feedbackViewId = feedbackViewId;
            this.reviewCountViewId = reviewCountViewId;
            this.sponsoredViewId = sponsoredViewId;
            this.warningViewId = warningViewId;
        }

        public int getAgeViewId() {
            return ageViewId;
        }

        public int getDomainViewId() {
            return domainViewId;
        }

        public int getFaviconViewId() {
            return faviconViewId;
        }

        public int getFeedbackViewId() {
            return feedbackViewId;
        }

        public int getReviewCountViewId() {
            return reviewCountViewId;
        }

        public int getSponsoredViewId() {
            return sponsoredViewId;
        }

        public int getWarningViewId() {
            return warningViewId;
        }
    }
}
