/* Stand-in for the Google Mobile Ads SDK, which no registry serves: only what the app calls; no network. */
package com.google.ads.mediation.admob;

/** Names the AdMob adapter for network extras bundles. */
public final class AdMobAdapter {
}
