// In this package so that it can reach the stand-in's test hook BillingClient.ownedForTests.
package com.android.billingclient.api

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ads.AdManager
import app.ads.AdsBaseActivity
import app.ads.BannerListener
import app.ads.interstitial.InterstitialManager
import app.billing4.SyncTask
import app.billing4.TaskChain
import app.bridge.CoreAccess
import app.di.ServiceLocator
import com.fenlavo.ads.model.AdsError
import com.fenlavo.common.view.widget.PulsingIconLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sunraylabs.tags_for_promo.R
import com.welrino.tags_for_promo.AppHarness
import com.welrino.tags_for_promo.view.activity.MainActivity
import com.welrino.tags_for_promo.view.activity.PromoInfoActivity
import com.welrino.tags_for_promo.view.fragment.TabsHarness
import com.welrino.tags_for_promo.view.fragment.TopsFragment
import localserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** An owned purchase (test-only paid billing) unlocks the app and shows no ad. */
@RunWith(RobolectricTestRunner::class)
class PremiumAppTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = ContentServer.start()
    }

    @Before
    fun installProviders() = AppHarness.installProviders()

    @After
    fun noneOwned() = BillingClient.ownedForTests.clear()

    private fun own(sku: String) {
        BillingClient.ownedForTests["subs"] = listOf(Purchase(
            "{\"productId\":\"$sku\",\"purchaseToken\":\"t1\",\"purchaseState\":0,\"acknowledged\":true}", "s"))
    }

    @Test
    fun aSubscriptionOwnedAtStartUnlocksTheMainScreenWithNoAd() {
        own("subs_monthly")
        val main = AppHarness.startMain(visible = false)
        // The main screen's sync asks the client for the purchases: the banner goes, no network is on.
        val banner = main.findViewById<ViewGroup>(R.id.banner_view)!!
        AppHarness.idleUntil { !AdManager.getInstance().isAdsEnabled && banner.childCount == 0 }

        val interstitials = AdsBaseActivity::class.java.getDeclaredField("interstitialAds")
            .apply { isAccessible = true }.get(main) as InterstitialManager
        val heard = mutableListOf<String>()
        interstitials.setListener(object : BannerListener() {
            override fun onError(adsError: AdsError) {}
            override fun onShown() { heard += "shown" }
        })
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!
        for (item in listOf(R.id.menu_item_search, R.id.menu_item_favorite, R.id.menu_item_saved, R.id.menu_item_tops)) {
            nav.selectedItemId = item
            repeat(10) { Thread.sleep(30); ShadowLooper.idleMainLooper() }
        }
        // Unpaid, the "iForward" rule shows an interstitial on the first and third switch.
        assertEquals(emptyList<String>(), heard)
        assertEquals(0, banner.childCount)

        // The "rarely" list, locked for an unpaid user, switches off like any other.
        val tops = TabsHarness.shown(main) as TopsFragment
        TabsHarness.tap(tops.rarelyButton)
        AppHarness.idleUntil { !CoreAccess.getCore().topsSettings().isTopEnabled(4) }
        assertFalse(tops.rarelyButton.isAnimating)
    }

    /** The info screen's premium row syncs, which restores a purchase made after the start (elsewhere). */
    @Test
    fun thePremiumRowRestoresAPurchaseOwnedAfterTheStart() {
        val main = AppHarness.startMain()
        val sync = TaskChain::class.java.getDeclaredField("mainTask").apply { isAccessible = true }
            .get(ServiceLocator.getApp().paymentsHolder) as SyncTask
        AppHarness.idleUntil { sync.state == 2 }
        own("subs_annual")
        val infoItem = shadowOf(main).optionsMenu.findItem(R.id.action_info).actionView as PulsingIconLayout
        infoItem.getIconView().performClick()
        val info = Robolectric.buildActivity(PromoInfoActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val title = info.findViewById<TextView>(R.id.title_view)!!
        AppHarness.idleUntil { info.findViewById<View>(R.id.purchases_view)!!.visibility == View.VISIBLE }
        // The screen's own billing query finds the purchase, but the ads follow the app's sync only.
        assertTrue(AdManager.getInstance().isAdsEnabled)

        title.performClick()
        AppHarness.idleUntil { !AdManager.getInstance().isAdsEnabled }
        AppHarness.idleUntil { title.text.toString() ==
            "Premium\n(" + info.getString(R.string.billing_3010) + " " + info.getString(R.string.product_name_suffix) + ")" }
    }
}
