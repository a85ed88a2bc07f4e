/* Stand-in for the InMobi SDK, which no registry serves: only what the app calls; no network. */
package com.inmobi.ads.listeners;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

import java.util.Map;

public abstract class BannerAdEventListener {
    public void onAdFetchSuccessful(InMobiBanner ad, AdMetaInfo info) {
    }

    public void onAdLoadSucceeded(InMobiBanner ad, AdMetaInfo info) {
    }

    public void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus status) {
    }

    /**
     * Stub banners never call this or later callbacks; the real SDK reports clicks and impressions
     * here.
     */
    public void onAdFullScreenWillDisplay(InMobiBanner ad) {
    }

    public void onAdFullScreenDisplayed(InMobiBanner ad) {
    }

    public void onAdFullScreenDismissed(InMobiBanner ad) {
    }

    public void onUserWillLeaveApplication(InMobiBanner ad) {
    }

    public void onAdClicked(InMobiBanner ad, Map<Object, Object> params) {
    }

    public void onAdImpression(InMobiBanner ad) {
    }

    public void onRewardsUnlocked(InMobiBanner ad, Map<Object, Object> rewards) {
    }
}
