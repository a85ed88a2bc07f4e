/*
 * Shows the cards of one category chosen by position, together with that category's sections and
 * topics. Sections are cached in a companion LiveData shared by every instance. onDestroyView
 * saves each section's scroll state into the SavedStateHandle under "sec_scrl", releases the
 * sections and empties the cache, and the next section load reads that bundle back. While sections
 * load, topic selection is synced against the shared topics pool.
 */
package com.welrino.tags_for_promo.view.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import com.fenlavo.tags.AppState
import com.fenlavo.tags.model.SearchQuery
import com.welrino.tags_for_promo.helper.CardRepository
import com.welrino.tags_for_promo.model.database.Category
import com.welrino.tags_for_promo.model.database.Section
import com.welrino.tags_for_promo.model.prefs.UserPreferences
import com.sunraylabs.tags_for_promo.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

open class CategoryCardsViewModel(protected val savedState: SavedStateHandle) : CardsViewModel() {

    companion object {

        private val sectionsCache = MutableLiveData<List<Section>>()

        fun getSections() = sectionsCache

        /**
         * Collects names of type-2 topics from every cached section and keeps those containing
         * query, case-sensitively; an empty query keeps them all and an empty cache gives an empty
         * list.
         */
        fun filterTopics(query: String) = ArrayList<String>()
                .apply {
                    getSections().value?.forEach {
                        it.topics.forEach t@{ topic ->
                            if (topic.getType() != 2) return@t
                            add(topic.getName())
                        }
                    }
                }.filter { it.contains(query) }
    }

    /**
     * Stays -1 until a position is restored; showEmptyState treats it like any position other than
     * 0 and 1.
     */
    private var position = -1

    protected fun getPosition() = position

    public fun restorePosition(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) return
        // A bundle without this key yields 0.
        position = savedInstanceState.getInt("position")
        showEmptyState(position)
        loadCategory(position, false)
    }

    protected fun showEmptyState(position: Int) {
        // Positions 0 and 1 get their own icon and label; every other value falls through to the
        // last pair.
        when (position) {
            0 -> getEmptyState().postValue(Pair(R.drawable.ic_star, R.string.empty_favorite_label))
            1 -> getEmptyState().postValue(Pair(R.drawable.ic_saved, R.string.empty_saved_label))
            else -> getEmptyState().postValue(Pair(R.drawable.ic_language, R.string.empty_language_label))
        }
    }

    protected fun loadCategory(position: Int, force: Boolean) {
        val category = getCategoryAt(position)
        loadCards(category, force)
        // Cards and sections load independently, so either may finish first.
        loadSections(category, force)
    }

    private fun loadSections(category: Category?, force: Boolean) {
        if (category == null || !category.isAvailable()) return
        val data = getSections().value
        // The cache is shared by all instances, so an unforced load reuses sections cached by any
        // of them.
        if (data != null && !force) return // skipping load
        // background data loading
        Observable.create<List<Section>> {
            try {
                if (!it.isDisposed) {
                    it.onNext(category.getSections() ?: emptyList())
                    it.onComplete()
                }
            } catch (e: Throwable) {
                it.onError(e)
            }
        }
                .map { attachSectionTopics(this, it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<List<Section>>() {
                    override fun onNext(result: List<Section>) {
                        val data2 = result
                        getSections().value = data2
                    }

                    override fun onError(e: Throwable) {
                        reportError(e)
                    }

                    override fun onComplete() {
                        // do nothing
                    }
                })
    }

    /**
     * Called from map, upstream of observeOn, so it runs on the io thread.
     */
    private fun attachSectionTopics(model: CategoryCardsViewModel, sections: List<Section>): List<Section> {
        val scroll = model.savedState.get<Bundle>("sec_scrl")
        sections.forEach { section ->
            model.restoreSection(scroll, section)
            // Each topic starts deselected; one already in the pool is reselected, while a new one
            // is added to the pool and left unselected by the early return.
            section.topics.forEach { topic ->
                topic.setSelected(false)
                if (!model.topicsPool.contains(topic)) {
                    model.topicsPool.add(topic)
                    return@forEach
                }
                topic.setSelected(true)
            }
        }
        return sections
    }

    fun searchCards(queries: List<String>) {
        val cards = SearchQuery.create(queries, getTagLimit(), UserPreferences.getInstance().getSearchMode(), true)
        AppState.search(cards, getSearchAction(), getClearAction(), getResultAction())
    }

    override fun refreshCards() = loadCategory(position, true)

    fun clearTopics() {
        // After the pool is emptied, the empty state is reset for this position and cards and
        // sections are reloaded regardless of the cache.
        topicsPool.clear()
        AppState.clearSearch(getResultAction())
        showEmptyState(position)
        loadCategory(position, true)
    }

    protected open fun getCategoryAt(position: Int): Category? {
        return CardRepository.getInstance().getCategory(position)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        val scroll = Bundle()
        // Scroll states are collected before release and the cache is then nulled, so the next
        // load rebuilds sections and restores their scroll from "sec_scrl".
        getSections().value?.apply {
            forEach {
                saveSection(scroll, it)
                it.release()
            }
        }
        savedState.set("sec_scrl", scroll)
        getSections().value = null
    }

    override fun showSearch() {
        getEmptyState().postValue(Pair(R.drawable.ic_search, -1)) // searching state
        super.showSearch()
    }

    override fun showList(list: List<CardModel>?) {
        showEmptyState(position) // recheck empty state
        super.showList(list)
    }

    private fun saveSection(bundle: Bundle, section: Section) {
        if (section.getScrollState() != null)
            // Keys are section ids as strings; a section without a scroll state has its key
            // removed instead.
            bundle.putParcelable(section.getId().toString(), section.getScrollState())
        else bundle.remove(section.getId().toString())
    }

    private fun restoreSection(bundle: Bundle?, section: Section) {
        // Without a saved bundle, sections keep whatever scroll state they already hold.
        if (bundle == null) return
        section.setScrollState(bundle.getParcelable<Parcelable>(section.getId().toString()))
    }
}
