package app.ads

import com.fenlavo.ads.model.AdNetwork
import com.fenlavo.ads.model.AdsRepository
import io.reactivex.Observable

/**
 * Decides where ads may show: the ads configuration, the ad-free purchase and the per-format
 * streams. An ad-free user restricts every network.
 */
abstract class AdChecker {

    abstract fun adsRepository(): AdsRepository

    abstract fun isAdFree(): Boolean

    abstract fun canShowBanner(): Observable<Boolean>

    abstract fun canShowInterstitial(): Observable<Boolean>

    abstract fun canShowRewarded(): Observable<Boolean>

    abstract fun logAdEvent(type: String)

    val repository: AdsRepository
        get() = adsRepository()

    fun isRestricted(): Boolean = isAdFree()

    /**
     * A network is switched on when one of the configured formats queues it.
     */
    fun isEnabled(type: AdNetwork): Boolean = repository.hasAdType(type)

    fun reportClick(type: String) = logAdEvent(type + "_click")

    fun reportImp(type: String) = logAdEvent(type + "_imp")
}
