/*
 * Tests BannerAds and AdManager through an AdChecker whose repository gives a banner queue of
 * ADMOB then APPLOVIN and empty interstitial and native queues. In the first test, AdMob's banner
 * waits on an EventBus event. The test posts a failure for it, and the banner falls back to
 * AppLovin, which loads. The second test shows that an ad-free checker disables both networks and
 * leaves no banner. setUp swaps in an inline io scheduler and tearDown restores the default.
 */
package com.fenlavo.ads.banner

import android.content.Context
import android.os.Looper
import app.ads.AdChecker
import app.ads.AdManager
import app.ads.BannerListener
import app.core2.AppCharsets
import app.events.Event
import app.events.EventBus
import app.json.BannerList
import app.json.JsonModel
import app.rule.Condition
import com.fenlavo.ads.model.AdFormat
import com.fenlavo.ads.model.AdNetwork
import com.fenlavo.ads.model.AdRule
import com.fenlavo.ads.model.AdsError
import com.fenlavo.ads.model.AdsRepository
import com.fenlavo.ads.model.BannerItem
import com.fenlavo.ads.model.RemoteUserSettings
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class BannerAdsTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The factory returns null for every condition name, so no parsed condition comes from it.
     */
    private val dependency = JsonModel.Dependency<Condition.ConditionFactory>(object : Condition.ConditionFactory {
        override fun createCondition(name: String, json: JSONObject): Condition? = null
    })

    @Before
    fun setUp() {
        AppCharsets.initialize(context)
        // Subscriptions start at once, so a posted event finds its subscriber.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from(Executor { it.run() }) }
    }

    @After
    fun tearDown() {
        // Resets the scheduler handlers so the inline io scheduler does not leak into other tests.
        RxJavaPlugins.reset()
    }

    /**
     * Builds an AdFormat whose prm sets cnd to true and whose queue lists the given networks in
     * order; calling it with no arguments gives an empty queue.
     */
    private fun format(vararg networks: String) = AdFormat(dependency).apply {
        populate(JSONObject().put("prm", JSONObject().put("cnd", true)).put("queue", JSONArray(networks.toList())))
    }

    /**
     * Every canShow answer is the negation of adFree, so one flag turns all ad kinds on or off
     * together.
     */
    private fun checker(adFree: Boolean) = object : AdChecker() {
        val ads = object : AdsRepository {
            override val config = RemoteUserSettings()
            override val bannerMap = emptyMap<String, AdRule>()
            override val bannerFormat = format("ADMOB", "APPLOVIN")
            override val interstitialFormat = format()
            override val nativeFormat = format()
            // Returns an empty list, so no local banners are involved.
            override fun loadBanners(context: Context) = BannerList<BannerItem>()
            override fun resetAll() {}
        }

        override fun adsRepository() = ads
        override fun isAdFree() = adFree
        override fun canShowBanner(): Observable<Boolean> = Observable.just(!adFree)
        override fun canShowInterstitial(): Observable<Boolean> = Observable.just(!adFree)
        override fun canShowRewarded(): Observable<Boolean> = Observable.just(!adFree)
        override fun logAdEvent(type: String) {}
    }

    @Test
    fun theNextNetworkShowsWhenOneFailsToLoad() {
        val manager = AdManager.getInstance()
        manager.initialize(context, checker(adFree = false))
        // The AppLovin SDK is initialized before any banner is made, while AdMob's is left down.
        manager.builder().setTimeout(60).build().appLovinNetwork.initializeSdk(null)
        shadowOf(Looper.getMainLooper()).idle()

        val heard = mutableListOf<String>()
        // AdMob is configured first and AppLovin second; this order is the order the banner tries
        // them.
        val banner = BannerAds(context, null).createAdViews()
            .configure(AdNetwork.ADMOB, 0, "admob-unit")
            .configure(AdNetwork.APPLOVIN, 0, "applovin-unit")
            .setListener(object : BannerListener() {
                override fun onError(error: AdsError) {
                    heard += "error ${error.code}"
                }

                override fun onAdLoaded() {
                    heard += "loaded"
                }
            })
        // AdMob's SDK is not up, so its banner waits for the network's event
        banner.checkConsent()
        shadowOf(Looper.getMainLooper()).idle()
        // Posts an AdMob failure with code 3; the banner reports it as "error 3" and moves on to
        // AppLovin.
        EventBus.getInstance().post(Event(AdNetwork.ADMOB, 5, AdsError(AdNetwork.ADMOB, 3, "no fill")))
        shadowOf(Looper.getMainLooper()).idle()

        // The order matters: the error is reported before the fallback's successful load.
        assertEquals(listOf("error 3", "loaded"), heard)
        assertTrue(banner.isAdLoaded)
    }

    @Test
    fun anAdFreeUserGetsNoNetworkAndNoBanner() {
        val manager = AdManager.getInstance()
        manager.initialize(context, checker(adFree = true))

        // Initializing with an ad-free checker leaves ads and both networks disabled, and a new
        // banner gets no views.
        assertFalse(manager.isAdsEnabled)
        assertFalse(manager.networks.admobNetwork.isEnabled)
        assertFalse(manager.networks.appLovinNetwork.isEnabled)
        assertTrue(BannerAds(context, null).createAdViews().hasNoBanners())
    }
}
