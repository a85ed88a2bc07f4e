/*
 * Drives the tops screen. onDataRefresh builds a TopsRequest off the main thread from the enabled
 * top groups. It passes that request to TransferRepository.loadGroup together with the inherited
 * reload, reset and result callbacks and basicTimer. Each enabled group becomes a Chunk bounded by
 * two session-store values, and the first time a group is built, its bundled JSON tops are
 * imported into the chunk's stored results. While loading, the empty state shows a search icon
 * with -1 as its label; after each load it returns to the tops icon and label.
 */
package app.catalog

import androidx.lifecycle.viewModelScope
import app.core2.AppCharsets
import app.core2.ErrorLogger
import app.core2.KeyValueStore
import app.di.ServiceLocator
import app.model.TopsRequest
import app.model.Chunk
import app.model.Hashtag
import app.model.TagGroup
import app.tags.TransferRepository
import com.sunraylabs.tags_for_promo.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class TopsViewModel : CardsViewModel() {

    /**
     * Holds one import-done flag per bundled tops key.
     */
    private val preferences = KeyValueStore(ServiceLocator.getInstance().context, "hdt_dnt_mdkls")

    init {
        emptyStateLive.postValue(R.drawable.ic_grow to R.string.empty_tops_label)
    }

    override fun onCardsLoaded(list: List<TagGroup>?) {
        super.onCardsLoaded(list)
        emptyStateLive.postValue(R.drawable.ic_grow to R.string.empty_tops_label)
    }

    override fun onDataRefresh() {
        showLoadingView()
        viewModelScope.launch {
            val req = fetchTopsAsync()
            TransferRepository.loadGroup(req, reloadAction, resetAction, resultHandler, basicTimer)
        }
    }

    override fun showLoadingView() {
        emptyStateLive.postValue(R.drawable.ic_search to -1)
        super.showLoadingView()
    }

    /**
     * Groups 1, 2 and 4 are checked independently and added in that order, so the request holds
     * between zero and three chunks.
     */
    private suspend fun fetchTopsAsync(): TopsRequest = withContext(Dispatchers.IO) {
        val config = TransferRepository.sessionStore
        val chunks = ArrayList<Chunk>()
        if (isTopEnabled(1)) {
            Chunk(config.bound16, config.bound18, config.topInstik)
                .also { c -> chunks.add(c) }
                .importBundledTops(R.raw._17, "17")
        }
        if (isTopEnabled(2)) {
            Chunk(config.bound8, config.bound16, config.topInstik)
                .also { chunk -> chunks.add(chunk) }
                .importBundledTops(R.raw._16, "16")
        }
        if (isTopEnabled(4)) {
            Chunk(config.bound3, config.bound8, config.topInstik)
                .also { chunk -> chunks.add(chunk) }
                .importBundledTops(R.raw._14, "14")
        }

        // Each chunk adds 500 to the widgets timer total: two enabled groups give 1000, and none
        // gives 0.
        widgetsTimer.total = chunks.size.times(500).toDouble()
        val locale = AppCharsets.getInstance()
        val title = locale.context.getString(R.string.menu_tops)
        TopsRequest(title, 150, false, chunks)
    }

    fun isTopEnabled(topGroup: Int): Boolean {
        return core.topsSettings().isTopEnabled(topGroup)
    }

    /**
     * Persists the flag on IO, then reloads the tops on the main dispatcher.
     */
    fun setTops(top: Int, enabled: Boolean) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                core.topsSettings().setTopEnabled(top, enabled)
            }
            onDataRefresh()
        }
    }

    // Imports the bundled tops of the given raw resource only once per key.
    private fun Chunk.importBundledTops(tops: Int, topKey: String) {
        // The flag name is the store name plus the key, and the flag is written after the try
        // block, so the import is marked done whether or not reading and parsing succeeded.
        val tp = "hdt_dnt_mdkls_$topKey"
        with(preferences) {
            if (!getBoolean(tp, false)) {
                try {
                    val dat = AppCharsets.getInstance().resources.readRawResource(tops)
                    if (!dat.isNullOrEmpty()) {
                        val ht = ArrayList<Hashtag>()
                        // Each JSON key is a tag and its long value is a count, scaled against
                        // this chunk's max before the results are stored under the chunk's key.
                        val data = JSONObject(dat)
                        val keys = data.keys()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            val value = data.getLong(key)
                            val frequency = TransferRepository.analytics.scaleCapped(value, max)
                            ht.add(Hashtag(key, frequency))
                        }
                        TransferRepository.transfer.getSyncListener().storeResults(toKey(), ht)
                    }
                } catch (other: Throwable) {
                    ErrorLogger.log(other)
                }
                putBoolean(tp, true)
            }
        }
    }
}
