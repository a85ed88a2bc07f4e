// In this package so that it can reach the stand-in's test hook BillingClient.ownedForTests.
package com.android.billingclient.api

import android.app.Activity
import android.os.Looper
import app.billing.BillingException
import app.billing.BillingListener
import app.billing.PlacementManager
import app.billing.PlayBilling
import app.billing.ProductStatus
import app.billing2.Purchase2
import app.billing2.PurchaseItem
import app.billing4.EntitlementList
import app.core2.AppCharsets
import app.task.TaskExecutor
import org.junit.After
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayBillingPurchaseTest {
    /**
     * Ignores billing callbacks; the tests read their outcomes from PlacementManager instead.
     */
    private val listener = object : BillingListener() {
        override fun onResults(data: ProductStatus) {}
        override fun onError(e: BillingException) {}
    }
    /**
     * Registered before each test: one inapp product and one subs product, queried as full_version
     * and subs_monthly.
     */
    private val placements = arrayOf<Purchase2>(
        PurchaseItem("aF", "inapp", "full_version"),
        PurchaseItem("p1m", "subs", "subs_monthly")
    )

    @Before
    fun placements() {
        AppCharsets.initialize(RuntimeEnvironment.getApplication())
        PlacementManager.initPlacements(placements)
    }

    /**
     * Clears owned purchases after each test so that one test's ownership does not carry into the
     * next.
     */
    @After
    fun noneOwned() = BillingClient.ownedForTests.clear()

    /**
     * Pumps the main looper every 20 ms until done holds or 3 s pass. The do-while runs at least
     * once, so the default { false } idles for the full 3 s.
     */
    private fun idle(done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + 3000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (!done() && System.currentTimeMillis() < end)
    }

    /**
     * Builds PlayBilling with a checker that always returns false and starts it; the tests then
     * wait on the sku details it fills in.
     */
    private fun startBilling(): PlayBilling {
        val billing = PlayBilling.PlayBillingBuilder(RuntimeEnvironment.getApplication(), TaskExecutor())
            .setChecker { false }.setListener(listener).build() as PlayBilling
        billing.start(false)
        return billing
    }

    /**
     * The ad-free answer is feature 2 of an EntitlementList built over the same placements.
     */
    private fun adFree() = EntitlementList { placements }.isFeatureSupported(2)

    @Test
    fun purchaseFlowEndsUnpaidAndKeepsAdsOn() {
        val billing = startBilling()
        idle { PlacementManager.getSkuDetails().containsKey("subs_monthly") }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // No purchase is owned, so after buy and a full idle none of the checks below finds a
        // purchase or ad-free state.
        billing.buy("subs_monthly", activity)
        idle()

        assertFalse(PlacementManager.isPurchased("subs_monthly"))
        assertFalse(PlacementManager.hasActiveSku)
        assertFalse(adFree())
    }

    @Test
    fun eachProductIsQueriedUnderItsOwnType() {
        startBilling()
        idle { PlacementManager.getSkuDetails().size == 2 }
        // Reads the type field from each product's stored JSON to show which query produced it.
        val type = { sku: String -> JSONObject(PlacementManager.getSkuDetails()[sku]!!.json).getString("type") }
        assertEquals(listOf("subs", "inapp"), listOf(type("subs_monthly"), type("full_version")))
    }

    @Test
    fun ownedPurchaseFromTheClientTurnsAdsOff() {
        // An acknowledged subs_monthly purchase with purchaseState 0, returned for the subs type;
        // the billing start alone must pick it up.
        BillingClient.ownedForTests["subs"] = listOf(Purchase(
            "{\"productId\":\"subs_monthly\",\"purchaseToken\":\"t1\",\"purchaseState\":0,\"acknowledged\":true}", "s"))

        startBilling()
        idle { PlacementManager.isPurchased("subs_monthly") }

        assertTrue(PlacementManager.isPurchased("subs_monthly"))
        assertTrue(adFree())
    }
}
