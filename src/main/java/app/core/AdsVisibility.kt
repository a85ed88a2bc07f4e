/*
 * Decides whether banner, interstitial and rewarded ads may be shown, each returned as a deferred
 * Observable. The ad repository is fetched from the injected supplier on every check. The ad-free
 * flag is read from billing feature 2.
 */
package app.core

import app.ads.AdChecker
import app.billing.BillingState
import app.json.ValueSupplier
import app.network.CacheStore
import com.fenlavo.ads.model.AdsRepository
import com.fenlavo.ads.model.DefaultRepository
import io.reactivex.Observable

open class AdsVisibility(
    private val network: CacheStore,
    private val analytics: AdsConfig,
    private val purchase: BillingState,
    private val adCallback: ValueSupplier<DefaultRepository>,
) : AdChecker() {

    override fun adsRepository(): AdsRepository =
        adCallback.call()

    override fun isAdFree(): Boolean =
        purchase.isFeatureSupported(2)

    /**
     * Observable.defer re-runs the check for each subscriber, so a purchase or config change made
     * after creation is still seen. Each subscription gets a single true or false.
     */
    override fun canShowBanner(): Observable<Boolean> = Observable.defer { deferShowBanner() }
    override fun canShowInterstitial(): Observable<Boolean> = Observable.defer { deferShowInterstitial() }
    override fun canShowRewarded(): Observable<Boolean> = Observable.defer { deferShowRewarded() }

    /**
     * Banner only needs its format enabled and no ad-free purchase; unlike the other two checks it
     * ignores network state.
     */
    private fun deferShowBanner(): Observable<Boolean> {
        val disabled = !adsRepository().bannerFormat.isEnabled
        val adFree = isAdFree()
        val result = disabled || adFree
        return Observable.just(!result)
    }

    private fun deferShowInterstitial(): Observable<Boolean> {
        val offline = !this.network.isOnline(false)
        val adFree = isAdFree()
        val result = (!adsRepository().interstitialFormat.isEnabled) || offline || adFree
        return Observable.just(!result)
    }

    /**
     * The rewarded check reads the repository's native format flag, and also requires the device
     * to be online and not ad-free.
     */
    private fun deferShowRewarded(): Observable<Boolean> {
        val offline = !this.network.isOnline(false)
        val adFree = isAdFree()
        val result = (!adsRepository().nativeFormat.isEnabled) || offline || adFree
        return Observable.just(!result)
    }

    override fun logAdEvent(type: String) {
        analytics.logEvent("ADVERTISE", type)
    }
}
