/*
 * A Robolectric test of the favourites tab. It taps the favourite check boxes on the Travel
 * category's cards, then reads the marks both from the tab's list and from the tag repository.
 * After a second synced start, it checks which marks remain in both places and on the catalog's
 * card views.
 */
package com.welrino.tags_for_promo.view.fragment

import app.bridge.CoreAccess
import com.sunraylabs.tags_for_promo.R
import com.welrino.tags_for_promo.AppHarness
import com.welrino.tags_for_promo.view.fragment.TabsHarness.cardNames
import com.welrino.tags_for_promo.view.fragment.TabsHarness.cards
import com.welrino.tags_for_promo.view.fragment.TabsHarness.emptyLabel
import com.welrino.tags_for_promo.view.fragment.TabsHarness.openCategory
import com.welrino.tags_for_promo.view.fragment.TabsHarness.selectTab
import com.welrino.tags_for_promo.view.fragment.TabsHarness.tap
import localserver.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Cards marked on the catalog's card views are listed on the favourites tab. */
@RunWith(RobolectricTestRunner::class)
class FavoritesTabTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = ContentServer.start()
    }

    @Before
    fun installProviders() = AppHarness.installProviders()

    /**
     * Maps every card from findAllCards to its translation text; the test compares it as a set
     * before the restart and as an exact list after it.
     */
    private fun favoritesInDb() = CoreAccess.getCore().tagRepository.findAllCards().map { it.translationText }

    @Test
    fun twoMarkedCardsAreListedOneUnmarkedGoesAndTheRestSurviveARestart() {
        val controller = TabsHarness.startSynced()
        val activity = controller.get()
        val noneYet = selectTab(activity, R.id.menu_item_favorite)
        assertEquals(emptyList<String>(), cardNames(noneYet))
        assertEquals(activity.getString(R.string.empty_favorite_label), emptyLabel(noneYet))

        val travel = openCategory(activity, 0)
        // The wait ends on exactly two cards, Beach and Mountains, so the forEach below marks
        // both.
        AppHarness.idleUntil { cards(travel).size == 2 }
        cards(travel).forEach { tap(it.favoriteCheckBox) }
        assertEquals(setOf("Beach", "Mountains"), favoritesInDb().toSet())

        val favorites = selectTab(activity, R.id.menu_item_favorite)
        assertEquals(listOf("English / Travel / Beach / 4", "English / Travel / Mountains / 3"), cardNames(favorites))
        assertEquals(null, emptyLabel(favorites))
        // Unmarking card 0 (Beach) removes it from the open favourites list without reselecting
        // the tab.
        tap(cards(favorites)[0].favoriteCheckBox)
        assertEquals(listOf("English / Travel / Mountains / 3"), cardNames(favorites))

        // A new start syncs the catalog again: the sync keeps the marks of the cards it replaces.
        controller.pause().stop().destroy()
        val restarted = TabsHarness.startSynced().get()
        assertEquals(listOf("English / Travel / Mountains / 3"), cardNames(selectTab(restarted, R.id.menu_item_favorite)))
        assertEquals(listOf("Mountains"), favoritesInDb())
        // The catalog's card views show the kept mark (Mountains is listed before Beach).
        val again = openCategory(restarted, 0)
        AppHarness.idleUntil { cards(again).size == 2 }
        // The expected [true, false] follows the list order Mountains, Beach.
        assertEquals(listOf(true, false), cards(again).map { it.favoriteCheckBox.isAnimating })
    }
}
