package com.fenlavo.ads.model

import android.content.Context
import app.json.BannerList

interface AdsRepository {

    val config: RemoteUserSettings

    /**
     * Rule stored under [name] in [bannerMap], if any.
     */
    fun getBannerByName(name: String): AdRule? {
        val banners = bannerMap
        return banners[name]
    }

    val bannerMap: Map<String, AdRule>

    /**
     * True if the banner, interstitial or native format supports [adType].
     */
    fun hasAdType(adType: AdNetwork): Boolean {
        // Formats are checked in banner, interstitial, native order, and the first match returns.
        if (bannerFormat.supportsAdType(adType)) return true
        if (interstitialFormat.supportsAdType(adType)) return true
        return nativeFormat.supportsAdType(adType)
    }

    val bannerFormat: AdFormat

    fun loadBanners(context: Context): BannerList<BannerItem>

    fun resetAll()

    val interstitialFormat: AdFormat

    val nativeFormat: AdFormat

}
