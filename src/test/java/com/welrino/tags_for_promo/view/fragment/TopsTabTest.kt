package com.welrino.tags_for_promo.view.fragment

import app.bridge.CoreAccess
import com.google.android.material.bottomnavigation.BottomNavigationView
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
import org.robolectric.RobolectricTestRunner

/**
 * The tops tab, the part that runs here: its three lists and their switches. The lists themselves are not
 * computed in this build: the request labels them with the tag char map's name (RangeConfig.topInstik), a hidden
 * default this build does not read, so the load stops there.
 */
@RunWith(RobolectricTestRunner::class)
class TopsTabTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = ContentServer.start()
    }

    @Before
    fun installProviders() = AppHarness.installProviders()

    @Test
    fun theOftenListSwitchesAndTheLockedListsSpringBackForAnUnpaidUser() {
        val activity = TabsHarness.startSynced().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = R.id.menu_item_tops
        AppHarness.idleUntil { TabsHarness.shown(activity) is TopsFragment }
        val tops = TabsHarness.shown(activity) as TopsFragment
        val buttons = listOf(tops.topButton, tops.sometimesButton, tops.rarelyButton)
        val settings = CoreAccess.getCore().topsSettings()
        // isAnimating is the shape's checked state: all three lists are on at first.
        assertEquals(listOf(true, true, true), buttons.map { it.isAnimating })

        // Unpaid, "rarely" is locked (no ad unlocks it): the tapped button is left unchecked and the paywall is
        // asked for, while its setting keeps the list on.
        TabsHarness.tap(tops.rarelyButton)
        assertTrue(settings.isTopEnabled(4))
        assertFalse(tops.rarelyButton.isAnimating)

        // "Often" is never locked: switching it off is stored before the lists reload.
        TabsHarness.tap(tops.topButton)
        AppHarness.idleUntil { !settings.isTopEnabled(1) }
    }
}
