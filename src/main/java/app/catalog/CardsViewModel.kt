/*
 * Base view model for screens that show a list of tag groups. It loads cards on an IO thread and
 * may splice ad placeholders into the list. It publishes cards, load state, a progress title and
 * an empty-state pair through LiveData. Subclasses supply onDataRefresh and either call loadCards
 * or pass reloadAction, resetAction and resultHandler to a repository. showLoadingView sets
 * LOADING and starts the two timers whose progress feeds the title. onCardsLoaded completes the
 * timers and sets EMPTY or POPULATED. onStart and onDestroyView register and remove the payments
 * listener as a pair.
 */
package app.catalog

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.ads.AdManager
import app.billing4.SyncTask
import app.bridge.AppSettings
import app.bridge.CoreProvider
import app.bridge.TagsCore
import app.core2.ErrorLogger
import app.core2.SingleLiveEvent
import app.di.ServiceLocator
import app.error.ModuleException
import app.events.TagsUpdateEvent
import app.filter.TopicSelection
import app.model.Hashtag
import app.model.Progress
import app.model.GeneratorRequest
import app.model.Result
import app.model.TagGroup
import app.state.EmptyCheckableItem
import app.tags.TransferRepository
import app.task.TaskListener
import com.fenlavo.common.view.viewmodel.LifecycleViewModel
import com.welrino.tags_for_promo.model.local.Category
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

abstract class CardsViewModel : LifecycleViewModel() {

    val core = ServiceLocator.get(TagsCore::class.java)

    /**
     * Pair of resource ids, drawable first and string second, that subclasses fill in;
     * TopsViewModel uses -1 as the string while loading.
     */
    protected val emptyStateLive = MutableLiveData<Pair<Int, Int>>()

    private val loadStateLive = MutableLiveData<LoadState>()

    protected open val cardsLive = MutableLiveData<List<TagGroup>>()

    protected val tagNamesMutable = SingleLiveEvent<List<String>>()

    private val titleLive = MutableLiveData<String>()

    /**
     * Set from the refresh flag of the latest subscribeCards delivery, and cleared on error or
     * reset.
     */
    var refreshing = false

    /**
     * basicTimer is the parent progress: showLoadingView attaches widgetsTimer as its child and
     * streams basicTimer's percentFlow into title.
     */
    protected val basicTimer = Progress.ComplexProgress("Basic", 500)

    protected val widgetsTimer = Progress.ExponentialProgress(
        name = "Widgets", total = 1000.0, rate = 500.0)

    val tagNames: LiveData<List<String>>
        get() = tagNamesMutable

    val title: LiveData<String>
        get() = titleLive

    val loadState: LiveData<LoadState>
        get() = loadStateLive

    val cards: LiveData<List<TagGroup>>
        get() = cardsLive

    val emptyState: LiveData<Pair<Int, Int>>
        get() = emptyStateLive

    /**
     * Completes both timers, then maps a null or empty list to EMPTY and any other list to
     * POPULATED.
     */
    open fun onCardsLoaded(list: List<TagGroup>?) {
        widgetsTimer.complete()
        basicTimer.complete()
        val state = if (list.isNullOrEmpty()){
            LoadState.EMPTY
        } else {
            LoadState.POPULATED
        }
        loadStateLive.postValue(state)
    }

    @SuppressLint("WrongConstant")
    protected open fun loadCards(category: Category?, refresh: Boolean) {
        val value = cardsLive.value
        if (value == null || refresh) {

            showLoadingView()

            Observable.create { emitter: ObservableEmitter<List<TagGroup>> -> loadCardsSource(category, emitter) }
                .also {
                    subscribeCards(it, false)
                }
        }
    }

    /**
     * Emits the category's cards and logs an event with the category type, or emits an empty list
     * when the category is null or has no cards; nothing is emitted once the emitter is disposed,
     * and any throwable goes to onError.
     */
    private fun loadCardsSource(cat: Category?, emitter: ObservableEmitter<List<TagGroup>>) {
        try {
            if (!emitter.isDisposed) {
                val tags = if (cat != null && cat.cards.isNotEmpty()) {
                    core.adsConfig.logEvent("CTGRTP_lite", cat.type)
                    cat.cards
                } else {
                    emptyList()
                }
                for (model in tags) {
                    model.items
                }
                emitter.onNext(tags)
                emitter.onComplete()
            }
        } catch (e: Throwable) {
            emitter.onError(e)
        }
    }

    private fun subscribeCards(source: Observable<List<TagGroup>>, refresh: Boolean) {
        // flatMap pairs each emitted list with the current ads flag, read on the IO thread, and
        // the combiner may grow that list in place.
        source.flatMap({ Observable.fromCallable { AdManager.getInstance().isAdsEnabled } }) { cards, enabled ->
            // Inserts ad placeholders at the configured positions.
            if (enabled && cards is MutableList<TagGroup>) {
                val adsRepository = AdManager.getInstance().adChecker.repository
                val adRule = adsRepository.getBannerByName("nList")
                if (adRule?.isMatched() == true) {
                    val adsPosList = adRule.pattern
                    // Positions are applied in pattern order to the growing list, so earlier
                    // insertions shift later ones: with 5 cards and pattern 2, 4, a placeholder
                    // goes to index 2 (size 6) and then to index 4. Positions below 1 or above the
                    // current size are skipped, and a position equal to the size appends.
                    for (i in adsPosList) {
                        val idx = i.toInt()
                        if (idx > 0 && cards.size >= idx) {
                            cards.add(idx, EmptyCheckableItem())
                        }
                    }
                }
            }
            cards
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<List<TagGroup>>() {

                override fun onNext(list: List<TagGroup>) {
                    refreshing = refresh
                    // Assigned directly because delivery is on the main thread; onCardsLoaded runs
                    // afterwards, so subclasses see the cards already set.
                    cardsLive.value = list
                    onCardsLoaded(list)
                }

                override fun onError(e: Throwable) {
                    // On failure the error is routed through handleError and the screen falls back
                    // to the empty state.
                    refreshing = false
                    handleError(e)
                    onCardsLoaded(null)
                }

                override fun onComplete() {

                }
            })
    }

    /**
     * Errors with module id 15 are only logged; every other non-null error is posted on the
     * default EventBus.
     */
    protected open fun handleError(error: Throwable?) {
        if (error == null) return
        if (error is ModuleException && error.moduleId == 15) {
            ErrorLogger.log(error)
        } else {
            EventBus.getDefault().post(error)
        }
    }

    abstract fun onDataRefresh()

    open fun showLoadingView() {
        // Returns early while already LOADING, so the timers are not restarted or re-linked and no
        // second title collector is launched.
        if (loadStateLive.value == LoadState.LOADING) {
            return
        }
        loadStateLive.postValue(LoadState.LOADING)
        basicTimer.start()
        widgetsTimer.start()
        basicTimer.addChild(widgetsTimer)
        // Collection runs in viewModelScope, so title updates arrive on the main dispatcher until
        // the flow ends or the scope is cancelled.
        viewModelScope.launch {
            val st = basicTimer.percentFlow
            st.collectLatest { message: String -> titleLive.value = message }
        }
    }

    /**
     * Registers dataListener, so each completed payments sync calls onDataRefresh.
     */
    override fun onStart() {
        core.paymentsHolder.addListener(dataListener)
    }

    /**
     * reloadAction, resetAction and resultHandler are callbacks that subclasses hand to
     * TransferRepository.loadGroup.
     */
    protected val reloadAction: () -> Unit = {
        showLoadingView()
    }

    /**
     * Clears the held cards and shows the empty state, so a later loadCards call with refresh
     * false loads again.
     */
    protected val resetAction: () -> Unit = {
        refreshing = false
        cardsLive.postValue(null)
        onCardsLoaded(null)
    }

    /**
     * Reports any error carried by the result, then sends its cards through the same ad insertion
     * and delivery path with refresh true, so refreshing becomes true on success.
     */
    protected val resultHandler: (Result) -> Unit = { r ->
        handleError(r.error)
        val valueTagGroups = Observable.just(r.getCards())
        subscribeCards(valueTagGroups, true)
    }

    private val dataListener = object : TaskListener<SyncTask.SyncResponse> {

        override fun onCompleted() {
            onDataRefresh()
        }

    }

    override fun onDestroyView() {
        core.paymentsHolder.removeListener(dataListener)
    }

    val topicSelection: TopicSelection
        get() = core.topicSelection

    /**
     * Read from the repository config once it is initialized; otherwise read from the config
     * listener target of a CoreProvider built around core, and a null target throws.
     */
    protected val spanCount: Int
        get() = if (TransferRepository.isInitialized) {
            TransferRepository.config.getCount()
        } else {
            val coreProvider = CoreProvider(core)
            coreProvider.getConfigListener().target!!.getCount()
        }

    /**
     * Splits the cards currently shown by popularity on IO, then on the main thread adds the tags
     * to AppSettings and posts TagsUpdateEvent; errors go through handleError.
     */
    fun copyHashtags() {
        TransferRepository.splitTagsByPopularity(cards.value)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : DisposableObserver<Collection<Hashtag>>() {

                    override fun onNext(tags: Collection<Hashtag>) {
                        AppSettings.getInstance().addTags(tags)
                        EventBus.getDefault().post(TagsUpdateEvent())
                    }

                    override fun onError(e: Throwable) {
                        handleError(e)
                    }

                    override fun onComplete() {

                    }
                }
            )
    }

    companion object {

        /**
         * Builds a single-query request and passes it, with a new GroupProgress, to
         * loadConfigured, which reports through onResult.
         */
        fun launchCardsScreen(query: String, onResult: (Result) -> Unit) {
            val request = GeneratorRequest.createSingle(query, 100, false)
            val timer = Progress.GroupProgress("pipka")
            TransferRepository.loadConfigured(request, onResult, timer)
        }
    }
}
