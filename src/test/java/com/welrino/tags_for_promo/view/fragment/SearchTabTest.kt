package com.welrino.tags_for_promo.view.fragment

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.bridge.CoreAccess
import app.catalog.LoadState
import app.catalog.SearchViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sunraylabs.tags_for_promo.R
import com.welrino.tags_for_promo.AppHarness
import com.welrino.tags_for_promo.view.activity.MainActivity
import com.fenlavo.common.view.widget.CheckedTitleButton
import com.welrino.tags_for_promo.view.widget.ChipView
import com.welrino.tags_for_promo.view.widget.SearchView
import com.welrino.tags_for_promo.view.widget.TagActionsTest.Companion.laidOut
import localserver.ContentServer
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** A query in the search view, its suggestions, the search tab's cards from the search sources, the languages. */
@RunWith(RobolectricTestRunner::class)
class SearchTabTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = ContentServer.start()
    }

    @Before
    fun installProviders() = AppHarness.installProviders()

    private lateinit var activity: MainActivity
    private lateinit var searchView: SearchView
    private lateinit var viewModel: SearchViewModel
    private val states = ArrayList<LoadState>()

    /** Runs the looper for [ms] of app time, letting background work post its results (the search debounces 1 s). */
    private fun idle(ms: Int) = repeat(ms / 100) { Thread.sleep(30); ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }

    private fun openSearch() {
        activity = TabsHarness.startSynced().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = R.id.menu_item_search
        ShadowLooper.idleMainLooper()
        viewModel = ViewModelProvider(TabsHarness.shown(activity)).get(SearchViewModel::class.java)
        viewModel.loadState.observeForever { states.add(it) }
        searchView = activity.findViewById(R.id.search_view)!!
        // The app keeps the topics of the last search (here: of an earlier test); the clean button drops them.
        TabsHarness.tap(searchView.cleanButton)
        assertEquals(emptyList<String>(), chips())
    }

    private fun chips() = (0 until searchView.flexBoxLayout.childCount).map { searchView.flexBoxLayout.getChildAt(it) }
        .filterIsInstance<ChipView>().map { it.textView.text.toString() }

    private fun search() {
        states.clear()
        TabsHarness.tap(searchView.searchButton)
        AppHarness.idleUntil { states.lastOrNull() != LoadState.LOADING }
    }

    private fun shownTags() = viewModel.cards.value.orEmpty().map { card -> card.items.map { it.toString() } }

    @Test
    fun aQueryFromTheDataSetIsSuggestedAndFoundThenTheLanguagesReloadIt() {
        openSearch()
        searchView.editText.setText("trav")
        idle(500)
        val suggestions = searchView.editText.adapter
        assertEquals(listOf("travel"), (0 until suggestions.count).map { suggestions.getItem(it) })
        // Picking the suggestion makes it a topic chip and empties the field.
        searchView.editText.onItemClickListener!!.onItemClick(null, null, 0, 0)
        assertEquals(listOf("travel"), chips())
        assertEquals("", searchView.editText.text.toString())

        search()
        // The Firebase source answers from the data set's tree with the tags that start with it, and only those.
        assertEquals(listOf(LoadState.LOADING, LoadState.POPULATED), states)
        assertEquals(listOf(listOf("#travel", "#travelgram")), shownTags())
        val cards = laidOut(TabsHarness.shown(activity).requireView().findViewById<RecyclerView>(R.id.cards_recycler_view)!!)
        assertEquals(1, cards.childCount)

        // Languages (menu): on an English device German starts off. Turning it on stores it and reloads the stored
        // topics; the search does not filter by language, so the same card comes back.
        shadowOf(activity).clickMenuItem(R.id.action_language)
        assertEquals(View.VISIBLE, searchView.languagesLayout.visibility)
        val languages = laidOut(searchView.languageRecyclerView)
        val rows = (0 until languages.childCount).map { languages.getChildAt(it) as CheckedTitleButton }
        val german = rows.single { it.textView.text.toString() == "German" }
        assertEquals(listOf("en"), CoreAccess.getCore().syncStore.contentLanguage.value)
        states.clear()
        TabsHarness.tap(german)
        AppHarness.idleUntil { states.size > 1 && states.last() != LoadState.LOADING }
        assertEquals(listOf("de", "en"), CoreAccess.getCore().syncStore.contentLanguage.value)
        assertEquals(listOf(LoadState.LOADING, LoadState.POPULATED), states)
        assertEquals(listOf(listOf("#travel", "#travelgram")), shownTags())
    }

    @Test
    fun aBlankQueryStartsNothingAndAnUnknownTagFindsNothing() {
        openSearch()
        // Spaces alone make no topic, and with no topic the search button starts no search.
        searchView.editText.setText("   ")
        assertEquals(emptyList<String>(), chips())
        val before = viewModel.cards.value
        search()
        assertEquals(emptyList<LoadState>(), states)
        assertSame(before, viewModel.cards.value)

        // A typed word ends with a space to become a topic; the data set has no such tag.
        searchView.editText.setText("zebra ")
        assertEquals(listOf("zebra"), chips())
        search()
        assertEquals(listOf(LoadState.LOADING, LoadState.EMPTY), states)
        assertEquals(emptyList<List<String>>(), shownTags())
    }
}
