/* Stand-in for the Yandex Mobile Ads SDK, which no registry serves: only what the app calls; no network. */
package com.yandex.mobile.ads.common;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
