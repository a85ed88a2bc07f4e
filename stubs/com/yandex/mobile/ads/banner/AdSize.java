/* Stand-in for the Yandex Mobile Ads SDK, which no registry serves: only what the app calls; no network. */
package com.yandex.mobile.ads.banner;

public final class AdSize {
    public static final AdSize BANNER_320x50 = new AdSize(50);
    public static final AdSize BANNER_320x100 = new AdSize(100);
    public static final AdSize BANNER_300x250 = new AdSize(250);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public static AdSize stickySize(int width) {
        return new AdSize(50);
    }

    int getHeight() {
        return height;
    }
}
