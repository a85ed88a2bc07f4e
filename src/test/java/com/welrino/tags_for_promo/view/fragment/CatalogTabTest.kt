/*
 * Robolectric tests that start MainActivity through TabsHarness after a synced start against the
 * local ContentServer. The first test reads the catalog tab's category cells, opens one category,
 * and checks its cards, their hashtags and the search view's topics. It then presses back and
 * checks that the catalog returns. The second test turns the only content language off and checks
 * the category's empty view. The server starts once per class, and the providers are installed
 * again before each test.
 */
package com.welrino.tags_for_promo.view.fragment

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.bridge.CoreAccess
import com.sunraylabs.tags_for_promo.R
import com.welrino.tags_for_promo.AppHarness
import com.welrino.tags_for_promo.view.fragment.TabsHarness.cardNames
import com.welrino.tags_for_promo.view.fragment.TabsHarness.cards
import com.welrino.tags_for_promo.view.fragment.TabsHarness.categories
import com.welrino.tags_for_promo.view.fragment.TabsHarness.openCategory
import com.welrino.tags_for_promo.view.fragment.TabsHarness.shown
import com.welrino.tags_for_promo.view.fragment.TabsHarness.tags
import com.welrino.tags_for_promo.view.widget.ProgressView
import com.welrino.tags_for_promo.view.widget.SearchView
import ka.SectionAdapter
import localserver.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The catalog tab lists the synced categories; a category opens on its cards and topics. */
@RunWith(RobolectricTestRunner::class)
class CatalogTabTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = ContentServer.start()
    }

    @Before
    fun installProviders() = AppHarness.installProviders()

    /**
     * The `!!` makes a cell that lacks the name view fail the test with a NullPointerException
     * rather than be skipped.
     */
    private fun names(catalog: Fragment) = categories(catalog).map { it.findViewById<TextView>(R.id.name_text_view)!!.text.toString() }

    @Test
    fun catalogOpensACategoryOnItsCardsAndTopicsAndBackReturns() {
        val activity = TabsHarness.startSynced().get()
        val catalog = shown(activity)
        assertEquals(CatalogFragment::class.java, catalog.javaClass)
        // Favourites and saved (positions 0 and 1) are tabs of their own, not catalog cells.
        assertEquals(listOf("Travel", "Food", "Pets"), names(catalog))

        // Index 1 of the cells ["Travel", "Food", "Pets"] is Food, which the card names below
        // confirm.
        val category = openCategory(activity, 1)
        assertEquals(CategoryCardsFragment::class.java, category.javaClass)
        // Cards load asynchronously, so the test loops the looper until some are listed; reading
        // them right after the tap could give an empty list.
        AppHarness.idleUntil { cards(category).isNotEmpty() }
        // Only the cards in the content language (English here), each with its hashtags.
        assertEquals(listOf("English / Food / Breakfast / 3", "English / Food / Pizza / 3"), cardNames(category))
        assertEquals(listOf(listOf("#breakfast", "#coffee", "#food"), listOf("#dinner", "#food", "#pizza")),
            cards(category).map { tags(it) })
        val search = activity.findViewById<SearchView>(R.id.search_view)!!
        assertEquals("Topics: Food", search.topicsLabel.text.toString())
        val section = (search.sectionsRecyclerView.adapter as SectionAdapter).getSection(0)
        // The topics come in a different order from the cards above (Pizza before Breakfast), so
        // this order-sensitive check is separate from the card names.
        assertEquals(listOf("Pizza", "Breakfast"), section.getItems().filter { it.viewType == 2 }.map { it.name })

        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()
        // After the back press and an idle main looper, the shown fragment is a catalog again, and
        // its cells are read anew.
        assertEquals(CatalogFragment::class.java, shown(activity).javaClass)
        assertEquals(listOf("Travel", "Food", "Pets"), names(shown(activity)))
    }

    @Test
    fun categoryWithoutCardsInTheContentLanguagesShowsTheEmptyView() {
        val activity = TabsHarness.startSynced().get()
        // What the language list does when the user turns English off: no content language is left.
        CoreAccess.getCore().syncStore.apply { setLanguageEnabled("en", false); commit() }
        // Index 0 is Travel, per the names in the first test.
        val category = openCategory(activity, 0)
        // A fixed second of looper time is used rather than idleUntil, because the expected list
        // is empty and a wait for non-empty cards would never end.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(emptyList<String>(), cardNames(category))
        val empty = category.requireView().findViewById<ProgressView>(R.id.cards_progress_view)!!
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(View.GONE, category.requireView().findViewById<View>(R.id.cards_recycler_view)!!.visibility)
        assertEquals(activity.getString(R.string.empty_language_label), empty.textView.text.toString())
    }
}
