/* Stand-in for the Facebook Audience Network SDK, which no registry serves: only what the app calls; no network. */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
