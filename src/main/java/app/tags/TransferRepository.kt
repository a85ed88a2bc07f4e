/*
 * Holds one shared set of search components and runs tag-search requests through them. The
 * components are a history source, a remote category source, a composite downloader, a document
 * index, a words store and a query loader. Each is built lazily from the Context and the Transfer
 * host given to initialize, so initialize must run before anything touches them. Requests come in
 * through loadRequest, loadGroup or loadConfigured. Each one becomes an Observable<TagList>
 * pipeline, and subscribeTo runs it on the io scheduler and hands a Result to the callback on the
 * main thread. Card and runtime settings go into ProfileSettings through applyConfig or
 * initialize, and are then saved and pushed to the downloader and storage.
 */
package app.tags

import android.annotation.SuppressLint
import android.content.Context
import app.filter.ValueFormatter
import app.model.BaseRequest
import app.model.CardSource
import app.model.TopsRequest
import app.model.Countable
import app.model.ExtendedCardSource
import app.model.GeneratorRequest
import app.model.Progress
import app.model.ProfileSettings
import app.model.QueryParams
import app.model.RangeConfig
import app.model.Result
import app.model.SearchRequest
import app.model.TagList
import app.model.TagQuery
import app.fetch.BatchFetch
import app.fetch.FetchTask
import app.search.CategorySearchSource
import app.search.CompositeSearchSource
import app.search.DocIndex
import app.search.HistorySearchSource
import app.search.SnippetSearchSource
import app.tags.words.SnippetDatasource
import app.tags.words.WordsRepository
import app.task.CoroutineTask
import app.task.TaskExecutor
import app.task.TaskListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

/**
 * The object keeps a Context for the life of the process, which lint reports as a static field
 * leak; the annotation silences that check.
 */
@SuppressLint("StaticFieldLeak")
object TransferRepository : TagsRepository() {

    /**
     * Set only by initialize. Reading it earlier, or touching a lazy member built from it, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
        private set
    lateinit var transfer: Transfer
        private set
    /**
     * Becomes true at the end of the background task started by initialize, so it can still be
     * false after initialize has returned.
     */
    private var initialized: Boolean = false
    /**
     * The loader, loaderView and getLoader all return this one instance, so emitEmptyState
     * clearing it is seen by every holder of loaderView.
     */
    private val dataLoader: TagQuery by lazy { TagQuery() }

    /**
     * Created eagerly and exposed unchanged as config, so readers of config see every copy,
     * applyConfig and save done here.
     */
    private val configStore: ProfileSettings = ProfileSettings()
    private val statusStore: RangeConfig by lazy { RangeConfig() }

    val analytics: ValueFormatter by lazy { ValueFormatter(context, sessionStore, configStore) }
    /**
     * A single DocIndex is shared by syncManager and downloader.
     */
    private val fetcher: DocIndex by lazy { DocIndex(context, transfer.getFetcherListener()) }
    private val remoteSource: CategorySearchSource by lazy {
        CategorySearchSource(transfer.getStatusListener())
    }
    /**
     * The first access also creates loader, remoteSource and fetcher if they do not exist yet.
     */
    private val syncManager: HistorySearchSource by lazy {
        HistorySearchSource(loader,
                remoteSource,
                transfer.getSyncListener(),
                fetcher)
    }
    /**
     * Built on first use from config, listener and loaderView, so it needs both initialize()
     * and the loader.
     */
    private val downloader: CompositeSearchSource by lazy {
        CompositeSearchSource(context,
                config,
                listener,
                loaderView,
                remoteSource,
                transfer.getSyncListener(),
                transfer.getDownloaderListener(),
                fetcher)
    }
    private val storage: WordsRepository by lazy { WordsRepository(context, transfer.getStorageListener()) }
    private val loader: TagQuery
            get() = dataLoader

    val sessionStore: RangeConfig
        get() = statusStore

    override val config: ExtendedCardSource
        get() = configStore

    /**
     * Returns the same lazy instance as the property. The JvmName gives the function a JVM name
     * distinct from the property's accessor.
     */
    @JvmName("currentSyncManager") private fun getSyncManager(): HistorySearchSource {
        return syncManager
    }

    @JvmName("currentRemoteSource") private fun getRemoteSource(): CategorySearchSource {
        return remoteSource
    }

    @JvmName("currentFetcher") private fun getFetcher(): DocIndex {
        return fetcher
    }

    @JvmName("currentLoader") private fun getLoader(): TagQuery {
        return loader
    }

    val listener: Listener
        get() = transfer

    val loaderView: QueryParams
        get() = loader

    /**
     * The host supplies one callback object per component. Each getter is read when its lazy
     * component is built. getDownloaderListener is also asked isAvailable on every fetch, and
     * getConfigListener is read on each config update.
     */
    interface Transfer : Listener {
        fun getStorageListener(): SnippetDatasource.WordsCache
        fun getSyncListener(): SnippetSearchSource.ResultStore
        fun getFetcherListener(): DocIndex.DocIndexCodecs
        fun getDownloaderListener(): CompositeSearchSource.SearchService
        fun getConfigListener(): ExtendedCardSource.Link
        fun getStatusListener(): CategorySearchSource.Mediator
    }

    interface Listener {
        fun onProgress(title: String, message: String)
        fun onError(throwable: Throwable)
    }

    val isInitialized: Boolean
        get() = initialized

    private fun setInitialized(initialized: Boolean) {
        this.initialized = initialized
    }

    /**
     * Runs synchronously on the caller's thread without Rx, and reports a zero request with no
     * tags and no error.
     */
    fun emitEmptyState(callback: (Result) -> Unit) {
        getLoader().clear()
        callback(Result(BaseRequest(0,
                false, false), null, null))
    }

    /**
     * pageSize chooses the pipeline, and values outside 1 to 5 fall back to fetchOnline. Null or
     * empty queries call cancel and skip prepare. Otherwise prepare runs on the caller's thread
     * before the subscription starts.
     */
    fun loadRequest(request: GeneratorRequest, prepare: () -> Unit, cancel: () -> Unit, callback: (Result) -> Unit, mainProgress: Progress.GroupProgress) {
        val terms = request.queries
        val fetchType = request.pageSize

        if (terms.isNullOrEmpty()) {
            cancel()
        } else {
            prepare()

            // For example, pageSize 2 goes to fetchMerged, and pageSize 7 goes to fetchOnline like
            // pageSize 3.
            val h = when (fetchType) {
                1 -> fetchStreamed(request, mainProgress)
                2 -> fetchMerged(request, mainProgress)
                3 -> fetchOnline(request, mainProgress)
                4 -> deferRequest(request, mainProgress)
                5 -> fetchCached(request, mainProgress)
                else -> fetchOnline(request, mainProgress)
            }
            subscribeTo(request, h, callback)
        }
    }

    /**
     * When the downloader is available, unique queries are saved right away at call time. The
     * request is then persisted inside map once for each emitted TagList. Otherwise the request is
     * rebuilt and handed to deferRequest.
     */
    private fun fetchCached(request: GeneratorRequest, mainProgress: Progress.GroupProgress): Observable<TagList> {
        val h: Observable<TagList>

        if (transfer.getDownloaderListener().isAvailable()) {

            if (request.isUnique) {
                syncManager.saveTags(request.queries)
            }
            h = combineGroupedTags(FetchTask(downloader,
                    storage,
                    request, configStore.size, mainProgress)
                    .build(), request.queries)
                    .map {
                        if (request.isUnique) syncManager.persistRequest(request)
                        it
                    }
        } else {
            // deferRequest chooses its combiner from maxTags of this new request, not from
            // pageSize.
            return deferRequest(GeneratorRequest.create(request.queries, request.minLength, request.pageSize, request.isUnique), mainProgress)
        }
        return h
    }

    /**
     * Same flow as fetchCached, but the downloader results go through combineSplitTags instead of
     * the grouped combiner.
     */
    private fun fetchMerged(request: GeneratorRequest, mainProgress: Progress.GroupProgress): Observable<TagList> {
        val h: Observable<TagList>

        if (transfer.getDownloaderListener().isAvailable()) {
            if (request.isUnique) {
                syncManager.saveTags(request.queries)
            }
            h = combineSplitTags(FetchTask(downloader,
                    storage,
                    request, configStore.size, mainProgress)
                    .build(), request.queries)
                    .map {
                        if (request.isUnique) {
                            getSyncManager().persistRequest(request)
                        }
                        it
                    }

        } else {
            return deferRequest(GeneratorRequest.create(request.queries, request.minLength, request.pageSize, request.isUnique), mainProgress)
        }
        return h
    }

    /**
     * Does not check downloader availability. Unique queries go to the loader as legacy tags
     * before the remote pipeline is built, and the request is persisted per emission.
     */
    private fun fetchOnline(request: GeneratorRequest, mainProgress: Progress.GroupProgress): Observable<TagList> {
        if (request.isUnique) {
            loader.setQueryTagsLegacy(request.queries)
        }
        return combineMergedTags(BatchFetch(remoteSource,
                storage,
                request, configStore.size, mainProgress)
                .build(), request.queries)
                .map {
                    if (request.isUnique) {
                        getSyncManager().persistRequest(request)
                    }
                    it
                }
    }

    /**
     * The defer wrapper delays applyRequest and the pipeline building until subscription, which
     * happens on the io scheduler through subscribeTo. A fresh subscription repeats them. Both
     * pipelines are built on each run, even though only one is used.
     */
    private fun deferRequest(request: GeneratorRequest, mainProgress: Progress.GroupProgress): Observable<TagList> {
        return Observable.defer {
            syncManager.applyRequest(request)
            val queries = request.queries
            val type = request.maxTags
            val histPipeline = BatchFetch(syncManager,
                    storage,
                    request, configStore.size, mainProgress)
                    .build()


            val onlinePipeline = BatchFetch(remoteSource,
                    storage,
                    request, configStore.size, mainProgress)
                    .build()


            // Types 1, 2 and 5 read from history; everything else goes to the remote source
            when (type) {
                1 -> combineMergedTags(histPipeline, queries)
                2 -> combineSplitTags(histPipeline, queries)
                // Type 4 has no branch of its own and reaches the else case, like type 3.
                3 -> combineMergedTags(onlinePipeline, queries)
                5 -> combineGroupedTags(histPipeline, queries)
                else -> combineMergedTags(onlinePipeline, queries)
            }
        }
    }

    /**
     * Same flow as fetchCached, but with combineMergedTags over the downloader pipeline.
     */
    private fun fetchStreamed(request: GeneratorRequest, mainProgress: Progress.GroupProgress): Observable<TagList> {
        val h: Observable<TagList>

        if (transfer.getDownloaderListener().isAvailable()) {
            if (request.isUnique) {
                syncManager.saveTags(request.queries)
            }
            h = combineMergedTags(FetchTask(downloader,
                    storage,
                    request, configStore.size, mainProgress)
                    .build(), request.queries)
                    .map {
                        if (request.isUnique) {
                            getSyncManager().persistRequest(request)
                        }
                        it
                    }
        } else {
            // The fallback request is built from the same queries, with minLength and pageSize
            // passed to create.
            return deferRequest(GeneratorRequest.create(request.queries, request.minLength, request.pageSize, request.isUnique), mainProgress)
        }
        return h
    }

    /**
     * An empty chunk list calls cancel and returns before prepare. The single cardsName becomes
     * the query list for combineSplitTags.
     */
    fun loadGroup(request: TopsRequest, prepare: () -> Unit, cancel: () -> Unit, callback: (Result) -> Unit, mainProgress: Progress.GroupProgress) {
        if (request.chunks.isEmpty()) {
            cancel()
            return
        }
        prepare()
        // Observable.fromCallable runs searchChunks at subscription time, so it runs on the io
        // scheduler and its errors reach the callback.
        subscribeTo(request, combineSplitTags(Observable.fromCallable { downloader.searchChunks(request, mainProgress) }, listOf(request.cardsName)), callback)
    }

    /**
     * Makes no empty check and calls no prepare or cancel. Strict requests use the downloader, and
     * others use the remote source.
     */
    fun loadConfigured(request: SearchRequest, callback: (Result) -> Unit, mainProgress: Progress.GroupProgress) {
        subscribeTo(request, if (request.isStrict) downloader.searchRequest(request, mainProgress) else remoteSource.searchRequest(request, mainProgress), callback)
    }

    /**
     * Every emitted TagList calls the callback with no error. An error calls it once with a null
     * list. A pipeline that completes without emitting never calls it.
     */
    private fun subscribeTo(request: BaseRequest, h: Observable<TagList>, callback: (Result) -> Unit): Disposable {
        return h.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ callback(Result(request, it, null)) }) { throwable -> callback(Result(request, null, throwable)) }
    }

    /**
     * A null cardSource skips refresh, but it is still passed to copyFrom.
     */
    fun applyConfig(cardSource: CardSource?) {
        cardSource?.apply { refresh() }
        configStore.copyFrom(cardSource)

        // With no related cards after the copy, the host's source prefs fill them in before the
        // runtime config is applied.
        if (configStore.isRelatedEmpty)
            configStore.copyPrefs(transfer.getConfigListener().source)
        setRuntimeConfig(transfer.getConfigListener().target)

        // Prefs are saved after the fallback and the runtime config are applied, and before
        // they reach the downloader and storage, so both get the final values.
        configStore.save()
        // Reading downloader here builds it if no one has yet, which needs initialize to have run.
        downloader.updatePrefs(configStore.relatedCards)
        storage.replacePrefs(configStore.cards)
    }

    /**
     * Stores context and transfer synchronously, then starts the background setup and returns
     * without waiting for it. A second call replaces both fields, but lazy members already built
     * keep the earlier objects.
     */
    fun initialize(context: Context, transfer: Transfer) {
        this.context = context
        this.transfer = transfer

        object : CoroutineTask<Unit>() {
            private val tag = "repo_init_tag"

            override val name: String
                get() = tag


            override suspend fun doInBackground() {
                // Touch the lazy store so it is created off the main thread
                sessionStore

                // Unlike applyConfig, there is no copy from a card source here, and save runs only
                // when the fallback prefs were copied.
                configStore.refreshState()
                if (configStore.isRelatedEmpty) {
                    configStore.copyPrefs(transfer.getConfigListener().source)
                    configStore.save()
                }
                setRuntimeConfig(transfer.getConfigListener().target)
                setInitialized(true)
            }

        }.execute()
    }

    /**
     * The callable runs inside the task. Its result goes through applyConfig, so it is saved and
     * pushed to downloader and storage before being returned to the task and its listener.
     */
    fun <T : CardSource> runOnExecutor(executor: TaskExecutor,
                                       callable: Callable<out T>,
                                       event: TaskListener<T>) {
        executor.execute(object : CoroutineTask<T>() {
            private val tag = "set_cnfg"

            override val name: String
                get() = tag

            override suspend fun doInBackground(): T {
                val result = callable.call()
                applyConfig(result)
                return result
            }
        }, event)
    }

    /**
     * Forwards the value unchanged to configStore, null included. It is called after the fallback
     * in both applyConfig and initialize.
     */
    fun setRuntimeConfig(runtimeConfig: Countable?) {
        configStore.applyConfig(runtimeConfig)
    }
}
