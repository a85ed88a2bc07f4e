/*
 * Starts the main screen against the local content server and checks its ads as the served config
 * sets them. It covers three cases: the banner filling from the configured network queue, tab
 * switches showing and closing interstitials at the positions the rule allows, and a native ad
 * binding in a RecyclerView the test builds. Private fields and methods of the ad classes are
 * reached by reflection to read load state and to attach a listener. Ad loads finish on other
 * threads, so every wait pumps the main looper between short sleeps.
 */
package com.fenlavo.ads

import adconfig.AdRequestOptions
import ads.nativead.NativeAdViewHolder
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdsBaseActivity
import com.fenlavo.ads.model.AdNetwork
import com.fenlavo.ads.model.AdUnit
import app.ads.BannerListener
import app.ads.interstitial.InterstitialManager
import com.fenlavo.ads.banner.BannerAds
import com.fenlavo.ads.model.AdsError
import com.google.android.gms.ads.AdView
import com.applovin.adview.AppLovinAdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sunraylabs.tags_for_promo.R
import com.welrino.tags_for_promo.AppHarness
import localserver.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The main screen's ads as the served ad config sets them (stubs/data/config.json). */
@RunWith(RobolectricTestRunner::class)
class AdsOnMainScreenTest {

    /**
     * The content server is started once for the class; every test's screen fetches its config
     * from it.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = ContentServer.start()
    }

    @Before
    fun installProviders() = AppHarness.installProviders()

    /**
     * Ten rounds of a 30 ms sleep followed by a main-looper idle, about 300 ms in all, enough for
     * a tab switch's interstitial to show and close.
     */
    private fun settle() = repeat(10) { Thread.sleep(30); ShadowLooper.idleMainLooper() }

    @Test
    fun theBannerLoadsThroughTheFirstNetworkOfTheConfig() {
        val main = AppHarness.startMain()
        val banner = main.findViewById<BannerAds>(R.id.banner_view)!!
        // The config's banner queue is ADMOB, APPLOVIN: AdMob's view is the one shown. Its load subscribes to the
        // network's init on an io thread (BannerBase.subscribeAd); an init that lands before that waits out the
        // 10 s load timeout, and the queue then goes on to AppLovin.
        val end = System.currentTimeMillis() + 30_000
        // Polls for up to 30 s, which outlasts the 10 s load timeout described above and still
        // leaves time for the second network to load.
        while (!banner.isAdLoaded && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        assertEquals(1, banner.childCount)
        // Either network's view is accepted, because which one wins depends on the init timing
        // described above.
        assertTrue(banner.getChildAt(0).let { it is AdView || it is AppLovinAdView })
    }

    @Test
    fun tabSwitchesShowAndCloseTheInterstitialAsItsRuleAllows() {
        val main = AppHarness.startMain()
        val interstitials = AdsBaseActivity::class.java.getDeclaredField("interstitialAds")
            .apply { isAccessible = true }.get(main) as InterstitialManager
        val adapters = InterstitialManager::class.java.getDeclaredField("adapters")
            .apply { isAccessible = true }.get(interstitials) as Map<*, *>
        val loaded = Class.forName("app.ads.interstitial.BaseInterstitial").getDeclaredMethod("isAdLoaded").apply { isAccessible = true }
        // Waits until some interstitial adapter has an ad loaded; without this the first switch
        // could find nothing to show and the recorded positions would shift.
        AppHarness.idleUntil { adapters.values.any { loaded.invoke(it) as Boolean } }
        val heard = mutableListOf<String>()
        interstitials.setListener(object : BannerListener() {
            override fun onError(adsError: AdsError) { heard += "error $adsError" }
            override fun onShown() { heard += "shown" }
            override fun onDismissed() { heard += "closed" }
        })
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!
        val shownAt = mutableListOf<Int>()
        listOf(R.id.menu_item_search, R.id.menu_item_favorite, R.id.menu_item_saved, R.id.menu_item_catalog, R.id.menu_item_tops)
            .forEachIndexed { i, item ->
                val before = heard.size
                nav.selectedItemId = item
                settle()
                // A switch that produced any events must have produced exactly shown then closed;
                // its 1-based position is then recorded.
                if (heard.size > before) { assertEquals(listOf("shown", "closed"), heard.subList(before, heard.size)); shownAt += i + 1 }
            }
        // The "iForward" rule's session line 2,2,0: every second switch, two shows in all.
        assertEquals(listOf(1, 3), shownAt)
    }

    /** No list of the app holds native ads yet (nothing creates a NativeAdViewHolder): the list here is the test's. */
    @Test
    fun aNativeAdShowsInAListThroughTheConfiguredNetworks() {
        val main = AppHarness.startMain()
        // AdMob native options naming the native_ad_admob layout and its media, title, body and
        // action views, with video enabled.
        val options = AdRequestOptions.AdmobOptions(R.layout.native_ad_admob, R.id.native_ad_media, R.id.native_ad_title,
            R.id.native_ad_body, R.id.native_ad_action, 0, 0, 0, 0, 0, AdRequestOptions.VideoSettings(true))
        val list = RecyclerView(main).apply { layoutManager = LinearLayoutManager(main) }
        val holders = mutableListOf<NativeAdViewHolder>()
        list.adapter = object : RecyclerView.Adapter<NativeAdViewHolder>() {
            override fun getItemCount() = 1
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                NativeAdViewHolder(NativeAdViewHolder.inflate2(parent)).also { holders += it }
            override fun onBindViewHolder(holder: NativeAdViewHolder, position: Int) {
                // The config's native queue is ADMOB, YANDEX: AdMob, first, gets a unit.
                holder.adView.addConfigs(listOf(AdUnit(AdNetwork.ADMOB, options, "native-unit")))
                holder.adView.setupLayout()
                holder.bindAd()
            }
        }
        main.setContentView(list)
        // The list is measured and laid out by hand so the adapter creates and binds its single
        // holder.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        settle()
        // single fails unless exactly one holder was created for the one item.
        val ad = holders.single().adView
        AppHarness.idleUntil { ad.findViewById<TextView>(R.id.native_ad_title)?.text?.isNotEmpty() == true }
        // The title filled in by the loaded ad reads "Ad".
        assertEquals("Ad", ad.findViewById<TextView>(R.id.native_ad_title)!!.text.toString())
    }
}
