/*
 * Refreshes tag data from remote endpoints as one task. When run online, it picks which of four
 * sub-syncs (banned tags, categories, sections, sources) are due, runs them one after another on
 * an I/O thread, and reports progress, completion or failure on the main thread. Each sub-sync
 * fetches a response, writes it into the local repository or the analytics helper, and then marks
 * its own counter. Tag-selection events raised by the repository during those writes are forwarded
 * to the single attached observer.
 */
package app.bridge

import app.di.ServiceLocator
import app.json.Counter
import app.json.TaggedCounter
import app.prefs.CategoriesResponse
import app.prefs.ResponseData
import app.remote.BaseFetch
import app.remote.DirectFetch
import app.remote.FbsFetch
import app.config2.AppConfig
import app.tags.TransferRepository
import app.tags2.TagKeyStore
import app.tags2.TagSourceConfig
import app.tags2.TagsSettings
import app.task.Task3
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import settings.bundle.model.BundleTagsData
import app.network.CacheStore

/**
 * Acts as the listener passed to every repository sync call. It is also the overall counter whose
 * increment marks the whole data version as applied.
 */
class TagsSyncTask(protected val network: CacheStore,
                                 private val values: TagsSettings,
                                 private val settings: AppConfig,
                                 protected val db: LocalTagRepository) : Task3<Unit>(), TagListener, Counter {

    /**
     * Subclasses supply loadData, which fetches and applies one kind of data. isUnderLimit and
     * increment come from TaggedCounter for the given tag and version.
     */
    abstract class SyncTask(tag: String, version: Int): TaggedCounter(tag, version) {
        abstract fun loadData(): Observable<Unit>
    }

    private val tag: String = "TagsTask"
    /**
     * Only one observer receives forwarded tag events: attach replaces it and detach clears it.
     */
    private var observer: TagsObserver<Unit>? = null

    override fun taskName(): String = tag

    override fun performTask() {
        // defer builds the list only at subscription, so the due checks read the counters as they
        // are then. concatMap runs the sub-syncs strictly in list order and starts each one only
        // after the previous one completes, so a failure stops the rest.
        val observable = Observable
                .defer { buildSources() }
                .flatMapIterable { it }
                .concatMap { task -> task.loadData() }
                .onErrorResumeNext { _: Throwable -> Observable.error(RuntimeException("Something happened, try to update later")) }
                .doOnComplete {
                    // Runs only after all chosen sub-syncs succeed, including when none were due
                    // and the list was empty. It runs on the I/O thread before listeners receive
                    // onComplete.
                    db.clearCache()
                    increment()
                }
        // Work runs on the I/O scheduler, and every callback is delivered on the Android main
        // thread and then passed on through the notify methods.
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<Unit>() {
                    override fun onNext(empty: Unit) {
                        notifyNext(empty)
                    }

                    override fun onComplete() {
                        notifyComplete()
                    }

                    override fun onError(e: Throwable) {
                        notifyError(e)
                    }
                })
    }

    /**
     * Chooses the due sub-syncs in a fixed order: banned, categories, sections, sources. For
     * example, if only sections and sources are due the list is [sections, sources]. If categories
     * is due, sections is added right after it even when its own counter is not due.
     */
    private fun buildSources(): Observable<List<SyncTask>> {
        val bundle = values.tagBundle()

        // Only the sources sub-sync uses this value. It may be null, in which case that sub-sync
        // falls back to the key store endpoints.
        val availableSources = values.sourceConfig()

        val banned = BannedTask("bnd_src", bundle.bannedVersion())
        val categories = CategoriesTask("ctg", bundle.categoriesVersion())
        val sections = SectionsTask("sct", bundle.sectionsVersion())
        val sources = SourcesTask("rcs", bundle.sourcesVersion(), availableSources)

        val tasks = ArrayList<SyncTask>()

        if (banned.isUnderLimit) {
            tasks.add(banned)
        }
        // sections are always refreshed together with categories, otherwise only when they are due themselves
        if (categories.isUnderLimit) {
            run {
                tasks.add(categories)
                tasks.add(sections)
            }
        } else {
            if (sections.isUnderLimit) {
                tasks.add(sections)
            }
        }

        if (sources.isUnderLimit) {
            tasks.add(sources)
        }

        // An empty list is allowed and leads straight to completion.
        return Observable.just(tasks)
    }

    override fun isAvailable(): Boolean = network.isOnline(false)

    /**
     * Whole-task due check, also returned by isUpdateNeeded. It reads the app config, not the
     * sub-task counters.
     */
    override val isUnderLimit: Boolean
        get() = settings.isDataUpdateNeeded()

    /**
     * Called from doOnComplete once every chosen sub-sync has finished.
     */
    override fun increment() = settings.markDataVersionApplied()


    override fun isUpdateNeeded(): Boolean = isUnderLimit

    /**
     * When offline, this reports NetworkUnavailableException without a started notification, so
     * listeners can see an error with no started event before it.
     */
    override fun execute() {
        if (!isAvailable())
            notifyError(TagsSyncTask.NetworkUnavailableException())
        else {
            notifyStarted()
            performTask()
        }
    }

    /**
     * The observer is registered as a listener for task events and is also held for tag events.
     * Attaching a second one replaces the held observer while the first one stays registered as a
     * listener.
     */
    fun attach(event: TagsObserver<Unit>) {
        observer = event
        addListener(event)
    }

    /**
     * Clears the held observer whichever instance is passed, and unregisters only the passed
     * instance.
     */
    fun detach(event: TagsObserver<Unit>) {
        observer = null
        removeListener(event)
    }

    /**
     * Repository sync calls report here because this task is passed as their listener. If no
     * observer is attached, the event is dropped.
     */
    override fun onTagSelected(progress: TagItem) {
        if (observer != null) {
            observer!!.onTagSelected(progress)
        }
    }

    internal inner class SourcesTask(tag: String,
                                             version: Int,
                                             private val config: TagSourceConfig?) : SyncTask(tag, version) {
        /**
         * Applies each response's entries to the repository and then marks the counter. Inside
         * run, increment resolves to SourcesTask's own counter, not the outer task's.
         */
        override fun loadData(): Observable<Unit> {
            return fetchSources().map { response ->
                run {
                    this@TagsSyncTask.db.syncRecommends(response.getEntries(), this@TagsSyncTask)
                    increment()
                }
            }
        }

        /**
         * Configured URLs are all fetched directly. If the config is null, returns null URLs or
         * yields none, the key store endpoints are used instead.
         */
        private fun fetchSources(): Observable<ResponseData> {
            val observables = ArrayList<BaseFetch<*>>()
            val urls = this.config?.sourceUrls()
            if (urls != null) {
                for (url in urls) {
                    observables.add(DirectFetch(ResponseData::class.java, url))
                }
            }
            if (!observables.isEmpty())
                return this@TagsSyncTask.network.fetch<ResponseData>(observables).toObservable()
            else {
                // no configured urls: fall back to the key store endpoints
                val keys = ServiceLocator.getInstance().getKeyStore(TagKeyStore::class.java)
                // Endpoint order is prod, priv, base, main. The first two use FbsFetch and the
                // others DirectFetch, and any endpoint without a URL is skipped.
                val prod = keys.sourcesUrl(keys.prodEndpoint())
                if (prod != null) {
                    observables.add(FbsFetch(ResponseData::class.java, prod))
                }
                val priv = keys.sourcesUrl(keys.privEndpoint())
                if (priv != null) {
                    observables.add(FbsFetch(ResponseData::class.java, priv))
                }

                val base = keys.sourcesUrl(keys.baseEndpoint())
                if (base != null) {
                    observables.add(DirectFetch(ResponseData::class.java, base))
                }
                val main = keys.sourcesUrl(keys.mainEndpoint())
                if (main != null) {
                    observables.add(DirectFetch(ResponseData::class.java, main))
                }
                return this@TagsSyncTask.network.fetch<ResponseData>(observables).toObservable()
            }
        }
    }


    private inner class CategoriesTask(tag: String, version: Int) : SyncTask(tag, version) {

        /**
         * Filters card tags before syncing, so the repository stores the filtered form, then marks
         * this sub-task's counter through its explicit label.
         */
        override fun loadData(): Observable<Unit> {
            return fetchCategories().map { data ->
                processCategories(data)
                this@TagsSyncTask.db.syncCategories(data.categories, this@TagsSyncTask)
                this@CategoriesTask.increment()

            }
        }

        /**
         * Edits cards in place, and only when the search-term filter is on. For example, tags "a b
         * c" split into [a, b, c]; if the helper removes b, the card is rewritten as "a c".
         */
        private fun processCategories(data: CategoriesResponse) {
            if (values.isSearchTermFilterEnabled()) {
                for (category in data.categories) {
                    for (card in category.cards) {
                        val tagArray = android.text.TextUtils.split(card.tags, " ")
                        // Copied into a mutable ArrayList because the split result is a fixed
                        // array and the helper changes the list.
                        val tags = ArrayList(listOf(*tagArray))
                        TransferRepository.analytics.helper.removeCachedTags(tags)
                        card.tags = android.text.TextUtils.join(" ", tags)
                    }
                }
            }
        }

        /**
         * Uses the same endpoint order and fetch types as the sources fallback, but with category
         * URLs.
         */
        private fun fetchCategories(): Observable<CategoriesResponse> {
            val observables = ArrayList<BaseFetch<*>>()
            run {
                val keys = ServiceLocator.getInstance().getKeyStore(TagKeyStore::class.java)
                val prod = keys.categoriesUrl(keys.prodEndpoint())
                if (prod != null) {
                    observables.add(FbsFetch(CategoriesResponse::class.java, prod))
                }
                val priv = keys.categoriesUrl(keys.privEndpoint())
                if (priv != null) {
                    observables.add(FbsFetch(CategoriesResponse::class.java, priv))
                }

                val base = keys.categoriesUrl(keys.baseEndpoint())
                if (base != null) {
                    observables.add(DirectFetch(CategoriesResponse::class.java, base))
                }
                val main = keys.categoriesUrl(keys.mainEndpoint())
                if (main != null) {
                    observables.add(DirectFetch(CategoriesResponse::class.java, main))
                }
            }
            return this@TagsSyncTask.network.fetch<CategoriesResponse>(observables).toObservable()
        }
    }

    internal inner class SectionsTask(tag: String, version: Int) : SyncTask(tag, version) {
        override fun loadData(): Observable<Unit> {
            // Section data arrives in the categories field of a CategoriesResponse and is stored
            // as sections.
            return fetchSections().map { sections ->
                this@TagsSyncTask.db.syncSections(sections.categories, this@TagsSyncTask)
                this.increment()
            }
        }

        /**
         * Uses the same endpoint order and fetch types as the other sub-syncs, but with section
         * URLs.
         */
        private fun fetchSections(): Observable<CategoriesResponse> {
            val observables = ArrayList<BaseFetch<*>>()
            val keys = ServiceLocator.getInstance().getKeyStore(TagKeyStore::class.java)
            val prod = keys.sectionsUrl(keys.prodEndpoint())
            if (prod != null) {
                observables.add(FbsFetch(CategoriesResponse::class.java, prod))
            }
            val priv = keys.sectionsUrl(keys.privEndpoint())
            if (priv != null) {
                observables.add(FbsFetch(CategoriesResponse::class.java, priv))
            }

            val base = keys.sectionsUrl(keys.baseEndpoint())
            if (base != null) {
                observables.add(DirectFetch(CategoriesResponse::class.java, base))
            }
            val main = keys.sectionsUrl(keys.mainEndpoint())
            if (main != null) {
                observables.add(DirectFetch(CategoriesResponse::class.java, main))
            }
            return this@TagsSyncTask.network.fetch<CategoriesResponse>(observables).toObservable()
        }
    }

    internal inner class BannedTask(tag: String, version: Int) : SyncTask(tag, version) {
        /**
         * Fetch errors become an empty BundleTagsData, so this sub-sync never fails the chain. The
         * empty result is still merged and the counter is still marked.
         */
        override fun loadData(): Observable<Unit> {
            return fetchBanned()
                    .onErrorReturn { BundleTagsData() }
                    .map {
                        TransferRepository.analytics.helper.mergeWith(it)
                        this.increment()
                    }
        }

        /**
         * Uses the same endpoint order and fetch types as the other sub-syncs, but with banned-tag
         * URLs.
         */
        private fun fetchBanned(): Observable<BundleTagsData> {
            val observables = ArrayList<BaseFetch<*>>()
            val keys = ServiceLocator.getInstance().getKeyStore(TagKeyStore::class.java)
            val prod = keys.bannedUrl(keys.prodEndpoint())
            if (prod != null) {
                observables.add(FbsFetch(BundleTagsData::class.java, prod))
            }
            val priv = keys.bannedUrl(keys.privEndpoint())
            if (priv != null) {
                observables.add(FbsFetch(BundleTagsData::class.java, priv))
            }

            val base = keys.bannedUrl(keys.baseEndpoint())
            if (base != null) {
                observables.add(DirectFetch(BundleTagsData::class.java, base))
            }
            val main = keys.bannedUrl(keys.mainEndpoint())
            if (main != null) {
                observables.add(DirectFetch(BundleTagsData::class.java, main))
            }
            return this@TagsSyncTask.network.fetch<BundleTagsData>(observables).toObservable()
        }
    }

    companion object

    /**
     * Reported by execute when the network check says the device is offline, before any work
     * starts.
     */
    class NetworkUnavailableException : Exception()
}
