package app.core

import app.ads.AdChecker
import app.billing.BillingState
import app.json.ValueSupplier
import app.network.CacheStore
import com.fenlavo.ads.model.AdsRepository
import com.fenlavo.ads.model.DefaultAdsRepository
import oa.h_2

open class AdsVisibility(
    private val network: CacheStore,
    private val analytics: AdsConfig,
    private val purchase: BillingState,
    private val adCallback: ValueSupplier<DefaultAdsRepository>,
) : AdChecker() {

    override fun adsRepository(): AdsRepository =
        adCallback.call()

    override fun isAdFree(): Boolean =
        purchase.isFeatureSupported(2)

    override fun canShowBanner(): h_2<Boolean> = h_2.l { deferShowBanner() }
    override fun canShowInterstitial(): h_2<Boolean> = h_2.l { deferShowInterstitial() }
    override fun canShowRewarded(): h_2<Boolean> = h_2.l { deferShowRewarded() }

    /**
     * A banner needs the format enabled and no ad-free purchase; connectivity is not checked for
     * banners.
     */
    private fun deferShowBanner(): h_2<Boolean> {
        val disabled = !adsRepository().bannerFormat.isEnabled
        val adFree = isAdFree()
        val result = disabled || adFree
        return h_2.E(!result)
    }

    /**
     * An interstitial also needs a connection, checked with isOnline(false).
     */
    private fun deferShowInterstitial(): h_2<Boolean> {
        val offline = !this.network.isOnline(false)
        val adFree = isAdFree()
        val result = (!adsRepository().interstitialFormat.isEnabled) || offline || adFree
        return h_2.E(!result)
    }

    /**
     * Rewarded availability follows nativeFormat.isEnabled, plus the same online and ad-free
     * checks.
     */
    private fun deferShowRewarded(): h_2<Boolean> {
        val offline = !this.network.isOnline(false)
        val adFree = isAdFree()
        val result = (!adsRepository().nativeFormat.isEnabled) || offline || adFree
        return h_2.E(!result)
    }

    override fun logAdEvent(type: String) {
        analytics.logEvent("ADVERTISE", type)
    }
}
