/* Stand-in for the Yandex Mobile Ads SDK, which no registry serves: only what the app calls; no network. */
package com.yandex.mobile.ads.common;

public interface InitializationListener {
    void onInitializationCompleted();
}
