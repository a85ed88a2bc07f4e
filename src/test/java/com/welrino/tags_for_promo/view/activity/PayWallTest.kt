/*
 * Opens the paywall that the main screen starts after its sync, and the info screen's purchase
 * row, against the local server and the billing client the app holds. The paywall test waits for
 * the prices, taps the monthly plan, and checks that the flow leaves no message, no purchase and
 * the screen still open. The info test taps the premium title to resync, then checks that nothing
 * on the screen or in billing changed with no purchase owned.
 */
package com.welrino.tags_for_promo.view.activity

import android.app.DialogFragment
import android.view.View
import android.widget.TextView
import app.billing.PlacementManager
import app.di.ServiceLocator
import com.fenlavo.common.view.widget.PulsingIconLayout
import com.sunraylabs.tags_for_promo.R
import com.welrino.tags_for_promo.AppHarness
import localserver.ContentServer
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

/** The paywall the main screen opens after its sync, and a purchase through the billing stand-in (unpaid). */
@RunWith(RobolectricTestRunner::class)
class PayWallTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = ContentServer.start()
    }

    @Before
    fun installProviders() = AppHarness.installProviders()

    /**
     * Reads the message text of each dialog fragment the activity shows; the list is empty when
     * none shows.
     */
    private fun dialogMessages(activity: android.app.Activity) = activity.fragmentManager.fragments
        .filterIsInstance<DialogFragment>().map { it.dialog!!.findViewById<TextView>(R.id.dialog_message)!!.text.toString() }

    /**
     * Reads a text view inside one purchase button, so the same ids serve both the monthly and the
     * annual button.
     */
    private fun text(parent: View, button: Int, id: Int) =
        parent.findViewById<View>(button)!!.findViewById<TextView>(id)!!.text.toString()

    @Test
    fun thePaywallShowsThePlansWithPricesAndABuyEndsUnpaid() {
        val main = AppHarness.startMain()
        // The paywall starts only after the sync, so the test waits for a recorded intent before
        // building from it.
        AppHarness.idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        val pay = Robolectric.buildActivity(PromoPayWallActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val view = pay.findViewById<View>(R.id.paywall_purchase_view)!!
        // Prices arrive asynchronously; an empty price text means the plans are not loaded yet.
        AppHarness.idleUntil { text(view, R.id.paywall_monthly_purchase, R.id.purchase_price).isNotEmpty() }
        assertEquals("Premium \u2713", pay.findViewById<TextView>(R.id.paywall_header)!!.text.toString())
        assertEquals("$1.99 per month", text(view, R.id.paywall_monthly_purchase, R.id.purchase_details))
        assertEquals("$1.99 per year", text(view, R.id.paywall_annual_purchase, R.id.purchase_details))

        view.findViewById<View>(R.id.paywall_monthly_purchase)!!.performClick()
        // Eleven sleeps of 50 ms, each followed by a looper run, give the purchase flow about 550
        // ms to answer, since no state change marks its end.
        for (i in 0..10) { Thread.sleep(50); ShadowLooper.idleMainLooper() }
        // The stand-in's flow ends "user cancelled": the code reports nothing, premium stays locked, ads stay on.
        assertEquals(emptyList<String>(), dialogMessages(pay))
        assertFalse(pay.isFinishing)
        // The monthly product is not purchased, and the billing client's check for feature 2 stays
        // false.
        assertFalse(PlacementManager.isPurchased("subs_monthly"))
        assertFalse(ServiceLocator.getApp().billingClient().isFeatureSupported(2))
    }

    @Test
    fun theInfoScreensPremiumRowResyncsAndWithNoneOwnedChangesNothing() {
        val main = AppHarness.startMain()
        val infoItem = shadowOf(main).optionsMenu.findItem(R.id.action_info).actionView as PulsingIconLayout
        infoItem.getIconView().performClick()
        val info = Robolectric.buildActivity(PromoInfoActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val purchases = info.findViewById<View>(R.id.purchases_view)!!
        // The purchases row becomes visible once the info screen has its billing state.
        AppHarness.idleUntil { purchases.visibility == View.VISIBLE }
        info.findViewById<View>(R.id.title_view)!!.performClick()
        // Twenty-one sleeps of 50 ms, each followed by a looper run, give the resync about a
        // second to end.
        for (i in 0..20) { Thread.sleep(50); ShadowLooper.idleMainLooper() }
        // The config was fetched at start, so the sync only notifies: no message, the plans stay offered,
        // and the title names the base plan (no paid code supported).
        assertEquals(emptyList<String>(), dialogMessages(info))
        // The title joins Premium, a newline, and a bracketed base plan name built from two string
        // resources.
        assertEquals("Premium\n(" + info.getString(R.string.billing_3005) + " " + info.getString(R.string.product_name_suffix) + ")",
            info.findViewById<TextView>(R.id.title_view)!!.text.toString())
        // The plans row is still shown after the resync.
        assertEquals(View.VISIBLE, purchases.visibility)
        assertFalse(ServiceLocator.getApp().billingClient().isFeatureSupported(2))
    }
}
