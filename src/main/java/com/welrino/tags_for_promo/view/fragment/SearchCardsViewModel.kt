/*
 * Search-screen view model that builds a TagsRequest from the app state's current tags or from
 * caller-given queries and hands it to AppState.execute with the inherited search, clear and
 * result actions. The empty-state icon and label pair switches between a labelled and an icon-only
 * form, depending on whether the search or a list is shown.
 */
package com.welrino.tags_for_promo.view.fragment

import com.fenlavo.core.AppState
import com.fenlavo.core.model.SearchResult
import com.fenlavo.core.model.Taggable
import com.fenlavo.core.model.TagsRequest
import com.welrino.tags_for_promo.model.config.Preferences
import com.sunraylabs.tags_for_promo.R

class SearchCardsViewModel : CardsViewModel() {

    init {
        emptyState.value = Pair(R.drawable.ic_search, R.string.empty_search_label)
    }

    fun loadCards(force: Boolean = false) {

        // Cards that are already loaded are kept; only a forced call, such as the one from
        // refreshCards, sends the request again.
        if (cardsData.value != null && !force) {
            return
        }

        var tags = AppState.getState().tags
        queries.value = tags

        var command = TagsRequest.fromTags(tags, tagLimit, Preferences.instance.getTagLimit())
        AppState.execute(command, searchAction, clearAction, resultAction)
    }

    fun searchByQueries(queries: List<String>) {

        // Unlike loadCards, this takes the queries from the caller, does not update the queries
        // value, and passes true as the last argument.
        var command = TagsRequest.fromTags(queries, tagLimit, Preferences.instance.getTagLimit(), true)
        AppState.execute(command, searchAction, clearAction, resultAction)
    }

    override fun refreshCards() {
        loadCards(true)
    }

    fun clearSearch() {
        topicsPool.clear()
        AppState.reset(resultAction)
    }

    override fun showSearch() {
        // A string id of -1 stands for no label; EmptyView.setEmptyContent clears its text for
        // that value.
        emptyState.value = Pair(R.drawable.ic_search, -1)
        super.showSearch()
    }

    override fun showList(list: List<Taggable>?) {
        emptyState.value = Pair(R.drawable.ic_search, R.string.empty_search_label)
        super.showList(list)
    }

    companion object {

        fun search(query: String?, onReady: ((result: SearchResult) -> Unit)?) {
            // Both query and onReady are forced non-null, so a null for either throws
            // NullPointerException.
            val command = TagsRequest.fromQuery(query!!, 100, false)
            AppState.execute(command, onReady!!)
        }
    }
}
