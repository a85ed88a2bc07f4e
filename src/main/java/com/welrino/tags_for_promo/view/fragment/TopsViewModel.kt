/*
 * Builds the tops page from up to three top categories enabled in settings and publishes it.
 * onDataRefresh shows the empty state, then runs getTopsRequest on the IO dispatcher. That call
 * builds a TopCategory for each enabled setting (1, 2, 4). It also imports each category's bundled
 * JSON into the tops DAO once, guarded by a preference flag, and sets the duration on the main
 * thread. AppDatabase.publishTops then receives the page with the current sort order, filter,
 * limit and search key. setTops writes a setting off the main thread and refreshes afterwards.
 */
package com.welrino.tags_for_promo.view.fragment

import androidx.lifecycle.viewModelScope
import com.sunraylabs.tags_for_promo.R
import data.AppDatabase
import di.ServiceLocator
import download.TopsDownloader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.Card
import model.TopCategory
import model.TopItem
import model.TopsPage
import org.json.JSONObject
import storage.Storage
import app.core2.AppCharsets
import app.core2.ErrorLogger
import app.core2.KeyValueStore

class TopsViewModel : CardsViewModel() {

    /**
     * Store that keeps one boolean import flag per bundled resource.
     */
    private val prefs: KeyValueStore

    init {
        emptyStateLiveData.value =
            Pair(R.drawable.ic_grow, R.string.empty_tops_label)
        prefs = KeyValueStore(
            ServiceLocator.getInstance().context,
            "hdt_dnt_mdkls"
        )
    }

    // Imports the bundled tops of a resource once; the flag is set even if the import failed
    private fun cacheTops(category: TopCategory, resRef: Int, journal: String) {
        // The key is the store name plus an underscore and the journal, so each resource has its
        // own flag.
        val key = "hdt_dnt_mdkls_$journal"
        if (prefs.getBoolean(key, false)) return
        try {
            val tops = TopsDownloader(resRef).fetch()
            if (!tops.isNullOrEmpty()) {
                val items = mutableListOf<TopItem>()
                // The resource holds a JSON object mapping each name to a Unix time, which is
                // converted using the category's zone.
                val jsonObject = JSONObject(tops)
                val keys = jsonObject.keys()
                while (keys.hasNext()) {
                    val name = keys.next()
                    val topUnix = jsonObject.getLong(name)
                    val date = AppDatabase.converter().convert(topUnix, category.zone)
                    items.add(TopItem(name, date))
                }
                // The parsed items are inserted under the category's date.
                AppDatabase.cache().getTopsDao().insert(category.date, items)
            }
        } catch (thr: Throwable) {
            ErrorLogger.log(thr)
        }
        prefs.putBoolean(key, true)
    }

    private suspend fun getTopsRequest() = withContext(Dispatchers.IO) {
        val db = AppDatabase.tops()
        val cats = mutableListOf<TopCategory>()
        if (isTopEnabled(1)) {
            val category = TopCategory(db.first, db.second, db.third)
            cats.add(category)
            cacheTops(category, R.raw._17, "17")
        }
        if (isTopEnabled(2)) {
            val category = TopCategory(db.fourth, db.first, db.third)
            cats.add(category)
            cacheTops(category, R.raw._16, "16")
        }
        if (isTopEnabled(4)) {
            val category = TopCategory(db.fifth, db.fourth, db.third)
            cats.add(category)
            cacheTops(category, R.raw._14, "14")
        }
        // Each enabled category adds 500 to the duration, so two enabled categories give 1000.0.
        withContext(Dispatchers.Main) { durationLiveData.value = cats.size * 500.0 }
        TopsPage(
            AppCharsets.getInstance().resources
                .getString(R.string.menu_tops), 150, false, cats
        )
    }

    override fun onCardsLoaded(cards: List<Card>) {
        super.onCardsLoaded(cards)
        emptyStateLiveData.value =
            Pair(R.drawable.ic_grow, R.string.empty_tops_label)
    }

    override fun onDataRefresh() {
        // This shows the search icon with label -1 right away; onCardsLoaded restores the grow
        // icon and the tops label once the cards arrive.
        showEmptyState()
        viewModelScope.launch {
            val page = getTopsRequest()
            AppDatabase.publishTops(page, sortOrder, filter, limit, searchKey)
        }
    }

    override fun showEmptyState() {
        emptyStateLiveData.value =
            Pair(R.drawable.ic_search, -1)
        super.showEmptyState()
    }

    fun isTopEnabled(category: Int) =
        ServiceLocator.get(Storage::class.java).getTopsSettings().isTopEnabled(
            category
        )

    fun setTops(category: Int, isEnabled: Boolean) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                ServiceLocator.get(Storage::class.java).getTopsSettings()
                    .setTopEnabled(category, isEnabled)
            }
            // The refresh runs only after the setting is written, so the rebuilt page already
            // reflects it.
            onDataRefresh()
        }
    }
}
