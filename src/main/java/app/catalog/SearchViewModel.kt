/*
 * Backs the search screen: typed queries or the loader's stored topics become generator requests
 * that TransferRepository runs, while the "today" sections come from the repository's
 * recommendations. Those sections get the same processing as category sections: saved state
 * restored from the Bundle under stateKey, topics registered or marked checked in topicSelection,
 * and the list published on the main thread. While resumed it listens to the tags sync task and
 * reloads today's sections each time that task starts.
 */
package app.catalog

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import app.model.GeneratorRequest
import app.model.TagGroup
import app.model.SelectableTag
import app.state.StateHolder
import app.tags.TransferRepository
import app.task.TaskListener
import com.sunraylabs.tags_for_promo.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.observers.DisposableObserver
import io.reactivex.rxjava3.schedulers.Schedulers

class SearchViewModel(override val state: SavedStateHandle) : BaseSectionsViewModel() {

    override val stateKey: String = "search_sec_scrl"

    init {
        emptyStateLive.postValue(Pair(R.drawable.ic_search, R.string.empty_search_label))
    }

    override fun onCardsLoaded(cards: List<TagGroup>?) {
        super.onCardsLoaded(cards)
        emptyStateLive.postValue(Pair(R.drawable.ic_search, R.string.empty_search_label))
    }

    override fun onDataRefresh() {
        loadTopics(true)
        loadTodaySections()
    }

    override fun showLoadingView() {
        emptyStateLive.postValue(Pair(R.drawable.ic_search, -1))
        super.showLoadingView()
    }

    fun search(queries: List<String>) {
        val request = GeneratorRequest.create(queries, spanCount, 2, true)
        TransferRepository.loadRequest(
            request,
            reloadAction,
            resetAction,
            resultHandler,
            basicTimer
        )
    }

    fun loadTopics(cleanup: Boolean) {
        // loadTopics(false) does nothing once cards exist; reloadTopics relies on this, while
        // cleanup forces a new request.
        if (cardsLive.value == null || cleanup) {
            val topics: List<String> =
                TransferRepository.loaderView.queries
            // The value is set directly, so callers must be on the main thread.
            tagNamesMutable.value = topics
            val request = GeneratorRequest.createMinimal(topics, spanCount, 2)
            TransferRepository.loadRequest(
                request, reloadAction, resetAction, resultHandler, basicTimer
            )
        }
    }

    fun reloadTopics() {
        loadTopics(false)
        loadTodaySections()
    }

    fun loadTodaySections() {
        // The label is set right away, before the sections arrive.
        topicsLabelMutable.value = core.context.resources.getString(R.string.today_label)
        // defer delays buildRecommendations until subscription, so it runs on the IO scheduler and
        // not on the caller's thread.
        Observable.defer {
            createRecommendedSections()
        }
            .map { sections ->
                val bundle = state.get<Bundle>(stateKey)
                // Every topic ends up in topicSelection. A new one is added unchecked, and one
                // already present (by equals) is shown checked.
                sections.forEach { section ->
                    restoreSectionState(bundle, section)
                    // items of view type 2 are topics; already selected ones stay checked
                    section.getItems().filter { it.viewType == 2 }
                        .forEach { tag ->
                            (tag as SelectableTag).apply {
                                // The flag is reset first so a checked state from an earlier load
                                // does not survive the selection lookup.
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
            .subscribe(object : DisposableObserver<List<StateHolder>>() {
                override fun onNext(sections: List<StateHolder>) {
                    sectionsMutable.value = sections
                }

                override fun onError(throwable: Throwable) {
                    handleError(throwable)
                }

                override fun onComplete() {
                }
            })
    }

    private fun createRecommendedSections(): Observable<List<StateHolder>> {
        val dataSet = core.tagRepository.buildRecommendations()
        return Observable.just(dataSet)
    }

    fun refresh() {
        // The selection is cleared first so that the reloaded sections register their topics again
        // unchecked.
        topicSelection.clearSelection()
        TransferRepository.emitEmptyState(resultHandler)
        loadTodaySections()
    }

    override fun onPause() {
        // super.onPause saves the section state; removing the listener pairs with the addListener
        // call in onResume.
        super.onPause()
        core.tagsSyncTask.removeListener(lifecycleListener)
    }

    override fun onResume() {
        super.onResume()
        core.tagsSyncTask.addListener(lifecycleListener)
    }

    /**
     * Reloads today's sections when a task starts.
     */
    private val lifecycleListener: TaskListener<Unit> = object : TaskListener<Unit> {

        // Only onStart is overridden; every other callback keeps the TaskListener defaults.
        override fun onStart() {
            loadTodaySections()
        }
    }
}
