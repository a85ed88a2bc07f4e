/*
 * Drives a category screen: a position picks a category by its order, and that category's cards
 * and sections are loaded, while search and refresh build requests through TransferRepository.
 * Sections are emitted on an IO thread, get their saved per-section state back from the Bundle
 * under stateKey, have their topic tags registered in or checked against topicSelection, and are
 * published on the main thread. The empty-language state is posted at creation, after cards load,
 * on restore and on refresh.
 */
package app.catalog

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import app.bridge.TagsCore
import app.di.ServiceLocator
import app.model.GeneratorRequest
import app.model.TagGroup
import app.model.SelectableTag
import app.state.StateHolder
import app.tags.TransferRepository
import com.welrino.tags_for_promo.model.local.Category
import com.sunraylabs.tags_for_promo.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.observers.DisposableObserver
import io.reactivex.rxjava3.schedulers.Schedulers

open class CategorySectionsViewModel(override val state: SavedStateHandle) :
    BaseSectionsViewModel() {
    override val stateKey: String = "category_sec_scrl"
    /**
     * Stays -1 until restorePosition reads a saved value; onDataRefresh and refresh reuse whatever
     * is stored here.
     */
    private var position = -1

    init {
        showEmptyLanguageState()
    }

    override fun onCardsLoaded(cards: List<TagGroup>?) {
        super.onCardsLoaded(cards)
        showEmptyLanguageState()
    }

    override fun onDataRefresh() {
        selectPosition(position, true)
    }

    override fun showLoadingView() {
        emptyStateLive.postValue(Pair(R.drawable.ic_search, -1))
        super.showLoadingView()
    }

    fun search(queries: List<String>) {
        // The page size comes from the sync store, whereas the search screen passes a fixed 2.
        val pageSize =
            ServiceLocator.get(TagsCore::class.java).syncStore.pageSize
        val request = GeneratorRequest.create(queries, spanCount, pageSize, true)
        TransferRepository.loadRequest(
            request,
            reloadAction,
            resetAction,
            resultHandler,
            basicTimer
        )
    }

    fun restorePosition(savedInstanceState: Bundle?) {
        // A null Bundle leaves the position unchanged and loads nothing; a Bundle without the key
        // gives 0, because Bundle.getInt defaults to 0.
        savedInstanceState?.run {
            position = getInt(STATE_POSITION)
            showEmptyLanguageState()
            selectPosition(position, false)
        }
    }

    /**
     * force only reaches loadCards; sections reload on every call.
     */
    protected fun selectPosition(position: Int, force: Boolean) {
        val tags = ServiceLocator.get(TagsCore::class.java)
        val category = tags.tagRepository.findCategoryByOrder(position)
        loadCards(category, force)
        loadSections(category)
    }

    protected open fun loadSections(category: Category?) {
        // A null category or one without an id leaves both the label and the sections unchanged.
        category?.takeIf { it.hasId() }?.let {
            topicsLabelMutable.value = it.translation.getText()
            Observable.create { emitter: ObservableEmitter<List<StateHolder>> ->
                emitSections(it, emitter)
            }
                .map { sections ->
                    val bundle = state.get<Bundle>(stateKey)
                    // Every topic ends up in topicSelection. A new one is added unchecked, and one
                    // already present (by equals) is shown checked. The same topic in a second
                    // section is therefore checked.
                    sections.forEach { section ->
                        restoreSectionState(bundle, section)
                        // items of view type 2 are topics; already selected ones stay checked
                        section.getItems().filter { it.viewType == 2 }
                            .forEach { tag ->
                                (tag as SelectableTag).apply {
                                    // Clearing the flag first means a checked state left over from
                                    // an earlier load does not carry over before the selection
                                    // lookup.
                                    withChecked(false)
                                    if (!topicSelection.isSelected(tag)) topicSelection.add(tag) else {
                                        withChecked(true)
                                    }
                                }
                            }
                    }
                    sections
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    object : DisposableObserver<List<StateHolder>>() {
                        override fun onNext(sections: List<StateHolder>) {
                            // Delivered on the main thread, so the value can be set directly
                            // instead of posted.
                            sectionsMutable.value = sections
                        }

                        override fun onError(throwable: Throwable) {
                            handleError(throwable)
                        }

                        override fun onComplete() {}
                    })
        }
    }

    private fun emitSections(
        category: Category, emitter: ObservableEmitter<List<StateHolder>>
    ) {
        try {
            // Nothing is emitted once the subscriber is disposed; an exception while reading the
            // sections goes to onError and then to handleError.
            if (!emitter.isDisposed) {
                val sections = category.sections.orEmpty()
                emitter.onNext(sections)
                emitter.onComplete()
            }
        } catch (throwable: Throwable) {
            emitter.onError(throwable)
        }
    }

    fun refresh() {
        // The selection is cleared before the reload so that loadSections registers each topic
        // again unchecked.
        topicSelection.clearSelection()
        TransferRepository.emitEmptyState(resultHandler)
        showEmptyLanguageState()
        selectPosition(position, true)
    }

    protected fun showEmptyLanguageState() {
        emptyStateLive.postValue(Pair(R.drawable.ic_language, R.string.empty_language_label))
    }

    companion object {
        /**
         * Bundle key read by restorePosition.
         */
        private const val STATE_POSITION = "position"
    }
}
