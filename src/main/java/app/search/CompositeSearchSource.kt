/*
 * Runs a tag or chunk search through an ordered chain of sources built from preference entries,
 * and passes results back to caching sources. The order comes from the config's relatedCards on
 * first use, or from updatePrefs. Each search turns that order into a fresh queue of built
 * sources, and the error and result fallbacks poll that queue, so each queue entry is tried at
 * most once. Sources are rebuilt from the prefs while supported is false, and updatePrefs forces
 * that state. Tag searches also get options applied and the category source's tags appended, while
 * chunk searches skip both; built sources report back through accept and acceptAll because
 * applyPrefs makes this object their listener.
 */
package app.search

import android.annotation.SuppressLint
import android.content.Context

import app.tags.TransferRepository
import app.json.JsonModel
import app.net.ApiRequest

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.CopyOnWriteArrayList

import app.model.CardSource
import app.model.Chunk
import app.model.Progress
import app.model.QueryParams
import app.model.TagList
import app.model.Prefs

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

import io.reactivex.functions.Function

/**
 * Search facade over the configured sources.
 *
 * Sources are tried in the configured order: on an error or an empty or too small
 * result the next source takes over. Plain searches are merged with the category
 * search at the end.
 */
class CompositeSearchSource(
    private val context: Context,
    private val config: CardSource,
    private val debugger: TransferRepository.Listener,
    private val history: QueryParams,
    private val category: CategorySearchSource,
    private val snippedMediator: SnippetSearchSource.ResultStore,
    private val mediator: SearchService,
    private val documentHelper: DocIndex
) : TagSearchBase(), ResultSink<TagList> {

    /**
     * Backs supported and is written only through setSupported, so it turns true once a built
     * source reports supported and turns false again in updatePrefs.
     */
    private var done = false
    /**
     * Built sources keyed by pref name; activeSources walks the pref order, not this map's order.
     */
    private val sourcesByType = LinkedHashMap<String, TagSearchBase>()
    /**
     * Current source order, also used as the lock that guards replacing it; an empty list means
     * the config has not been read yet or updatePrefs cleared it.
     */
    private val activePrefs = ArrayList<Prefs>()

    private inner class SearchChain {

        // Runs the source chain, then combines its result with the category search.
        fun search(
            query: String,
            level: Int,
            mayHaveChildren: Boolean,
            progress: Progress.GroupProgress
        ): Observable<TagList> {
            // A fresh queue per call; the snippet pass below polls the same queue, so it only sees
            // sources that the first pass left untried.
            val sources = activeSources()
            // With no active source, an empty result starts the chain; fallbackOnResult then finds
            // the queue empty and completes the progress, and the category search still runs.
            val first = sources.poll() ?: NoSourceSearch()
            var chain = first.searchTags(query, level, mayHaveChildren, progress)
            // The first pass uses threshold 7, and options are applied once the whole fallback
            // chain settles.
            chain = withFallback(chain, sources, query, level, mayHaveChildren, 7, progress)
                .compose(applyOptions(level, mayHaveChildren))
            // Inside the inner class, tableName resolves to this class's "online", so a result
            // that fallbackOnResult extended no longer has sortOrder "snippet" and skips the
            // second pass.
            chain = chain.flatMap { response: TagList ->
                // A snippet result goes on through the remaining sources with a higher threshold.
                if (response.sortOrder == "snippet") {
                    val snippetChain = Observable.just(response)
                    // Example: a snippet result that isSizeBelow(7) rejected but isSizeBelow(15)
                    // accepts is extended here with the next queued source's tags, and
                    // applyOptions then runs on it a second time.
                    withFallback(snippetChain, sources, query, level, mayHaveChildren, 15, progress)
                        .compose(applyOptions(level, mayHaveChildren))
                } else {
                    Observable.just(response)
                }
            }
            // For every result, the category source is searched, its tags are cut by
            // limitTags(level) even when level is 0, and they are appended to the chain's result,
            // which is what the subscriber receives.
            return chain.flatMap(
                { _: TagList -> category.searchTags(query, level, mayHaveChildren, progress) },
                { onlineResponse: TagList, offlineResponse: TagList ->
                    offlineResponse.limitTags(level)
                    onlineResponse.addTags(offlineResponse.tags)
                    onlineResponse
                }
            )
        }

        private fun withFallback(
            base: Observable<TagList>,
            sources: Queue<TagSearchBase>,
            query: String,
            level: Int,
            mayHaveChildren: Boolean,
            emptySourceType: Int,
            progress: Progress.GroupProgress
        ): Observable<TagList> {
            // Error recovery comes first, so a result produced after an error also passes the
            // empty and size checks.
            return base
                .compose(fallbackOnError(sources, query, level, mayHaveChildren, emptySourceType, progress))
                .compose(fallbackOnResult(sources, query, level, mayHaveChildren, emptySourceType, progress))
        }

        // Without a next source the error is reported and an empty result returned.
        private fun fallbackOnError(
            sources: Queue<TagSearchBase>,
            query: String,
            level: Int,
            mayHaveChildren: Boolean,
            emptySourceType: Int,
            progress: Progress.GroupProgress
        ): ObservableTransformer<TagList, TagList> = ObservableTransformer<TagList, TagList> { upstream ->
            upstream.onErrorResumeNext(Function<Throwable, ObservableSource<TagList>> { throwable ->
                val next = sources.poll()
                // With the queue exhausted, the progress is closed, the error goes to the debugger
                // listener, and an empty list is emitted in place of the error.
                if (next == null) {
                    progress.complete()
                    debugger.onError(throwable)
                    Observable.just(TagList())
                } else {
                    // The next source's search gets the same two fallbacks, so the chain recurses
                    // until a source yields enough or the queue runs out.
                    progress.start()
                    withFallback(
                        next.searchTags(query, level, mayHaveChildren, progress),
                        sources, query, level, mayHaveChildren, emptySourceType, progress
                    )
                }
            })
        }

        // An empty result is replaced by the next source's one, a too small one is extended by it.
        private fun fallbackOnResult(
            sources: Queue<TagSearchBase>,
            query: String,
            level: Int,
            mayHaveChildren: Boolean,
            emptySourceType: Int,
            progress: Progress.GroupProgress
        ): ObservableTransformer<TagList, TagList> = ObservableTransformer<TagList, TagList> { upstream ->
            upstream.flatMap { response: TagList ->
                if (response.isEmpty()) {
                    val next = sources.poll()
                    // An empty result with nothing left to try is emitted as it is.
                    if (next == null) {
                        progress.complete()
                        Observable.just(response)
                    } else {
                        progress.start()
                        withFallback(
                            next.searchTags(query, level, mayHaveChildren, progress),
                            sources, query, level, mayHaveChildren, emptySourceType, progress
                        )
                    }
                } else if (response.isSizeBelow(emptySourceType) && response.sortOrder != "doc") {
                    // A non-empty result below the threshold is kept and the next source's tags
                    // are appended to it; results with sortOrder "doc" are never extended, however
                    // small.
                    val next = sources.poll()
                    if (next == null) {
                        progress.complete()
                        Observable.just(response)
                    } else {
                        progress.start()
                        withFallback(
                            next.searchTags(query, level, mayHaveChildren, progress),
                            sources, query, level, mayHaveChildren, emptySourceType, progress
                        ).map { consumedResponse: TagList ->
                            response.sortOrder = tableName
                            // Stamps the kept result with this class's tableName before appending
                            // the tags from the rest of the chain.
                            response.addTags(consumedResponse.tags)
                        }
                    }
                } else {
                    // A large enough result ends the chain here and completes the progress.
                    progress.complete()
                    Observable.just(response)
                }
            }
        }

        // When mayHaveChildren is set, history.offset and history.maxResults are passed to
        // setTimeRange; a positive level caps the tags with limitTags, and level 0 or below leaves
        // them as they are.
        private fun applyOptions(level: Int, mayHaveChildren: Boolean): ObservableTransformer<TagList, TagList> =
            ObservableTransformer<TagList, TagList> { upstream ->
                upstream.map { response: TagList ->
                    if (mayHaveChildren) {
                        response.setTimeRange(history.offset, history.maxResults)
                    }
                    if (level > 0) {
                        response.limitTags(level)
                    }
                    response
                }
            }
    }

    private inner class ChunkSearchChain {

        // Same source chain as the normal search, for chunks and without the category merge.
        fun search(chunk: Chunk, level: Int, progress: Progress.GroupProgress): Observable<TagList> {
            // Same queue rules as SearchChain: fresh per call, shared with the snippet pass at
            // threshold 15, and with no applyOptions step.
            val sources = activeSources()
            val first = sources.poll() ?: NoSourceSearch()
            var chain = first.searchChunk(chunk, level, progress)
            chain = withFallback(chain, sources, chunk, level, 7, progress)
            return chain.flatMap { response: TagList ->
                if (response.sortOrder == "snippet") {
                    val snippetChain = Observable.just(response)
                    withFallback(snippetChain, sources, chunk, level, 15, progress)
                } else {
                    Observable.just(response)
                }
            }
        }

        private fun withFallback(
            base: Observable<TagList>,
            sources: Queue<TagSearchBase>,
            chunk: Chunk,
            level: Int,
            emptySourceType: Int,
            progress: Progress.GroupProgress
        ): Observable<TagList> {
            return base
                .compose(fallbackOnError(sources, chunk, level, emptySourceType, progress))
                .compose(fallbackOnResult(sources, chunk, level, emptySourceType, progress))
        }

        /**
         * Mirrors the tag chain's error fallback but calls searchChunk on the next source.
         */
        private fun fallbackOnError(
            sources: Queue<TagSearchBase>,
            chunk: Chunk,
            level: Int,
            emptySourceType: Int,
            progress: Progress.GroupProgress
        ): ObservableTransformer<TagList, TagList> = ObservableTransformer<TagList, TagList> { upstream ->
            upstream.onErrorResumeNext(Function<Throwable, ObservableSource<TagList>> { throwable ->
                val next = sources.poll()
                if (next == null) {
                    progress.complete()
                    debugger.onError(throwable)
                    Observable.just(TagList())
                } else {
                    progress.start()
                    withFallback(
                        next.searchChunk(chunk, level, progress),
                        sources, chunk, level, emptySourceType, progress
                    )
                }
            })
        }

        /**
         * Mirrors the tag chain's result fallback, with the same empty, size and "doc" rules,
         * using searchChunk.
         */
        private fun fallbackOnResult(
            sources: Queue<TagSearchBase>,
            chunk: Chunk,
            level: Int,
            emptySourceType: Int,
            progress: Progress.GroupProgress
        ): ObservableTransformer<TagList, TagList> = ObservableTransformer<TagList, TagList> { upstream ->
            upstream.flatMap { response: TagList ->
                if (response.isEmpty()) {
                    val next = sources.poll()
                    if (next == null) {
                        progress.complete()
                        Observable.just(response)
                    } else {
                        progress.start()
                        withFallback(
                            next.searchChunk(chunk, level, progress),
                            sources, chunk, level, emptySourceType, progress
                        )
                    }
                } else if (response.isSizeBelow(emptySourceType) && response.sortOrder != "doc") {
                    val next = sources.poll()
                    if (next == null) {
                        progress.complete()
                        Observable.just(response)
                    } else {
                        progress.start()
                        withFallback(
                            next.searchChunk(chunk, level, progress),
                            sources, chunk, level, emptySourceType, progress
                        ).map { consumedResponse: TagList ->
                            response.sortOrder = tableName
                            response.addTags(consumedResponse.tags)
                        }
                    }
                } else {
                    progress.complete()
                    Observable.just(response)
                }
            }
        }
    }

    /**
     * First source for an empty queue; its tag search ignores its arguments and emits one empty
     * list.
     */
    private class NoSourceSearch : TagSearchBase() {
        override val tableName: String get() = "none"

        @SuppressLint("MissingSuperCall")
        override fun searchTags(query: String, level: Int, mayHaveChildren: Boolean, progress: Progress.GroupProgress): Observable<TagList> {
            return Observable.just(TagList())
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun searchTags(
        query: String,
        level: Int,
        mayHaveChildren: Boolean,
        multiProgress: Progress.GroupProgress
    ): Observable<TagList> {
        // A new chain object per call; all per-search state lives in the queue it builds.
        return SearchChain().search(query, level, mayHaveChildren, multiProgress)
    }

    @SuppressLint("MissingSuperCall")
    override fun searchChunk(chunk: Chunk, level: Int, multiProgress: Progress.GroupProgress): Observable<TagList> {
        return ChunkSearchChain().search(chunk, level, multiProgress)
    }

    /**
     * Also the sortOrder stamped onto results that the fallback chains extended.
     */
    override val tableName: String get() = "online"

    /**
     * Maps a pref name to a source; "category" reuses the injected category source instead of
     * building one, and an unknown name gives null, which applyPrefs skips.
     */
    private fun createSource(type: String?): TagSearchBase? {
        return when (type) {
            "doc" -> DocSource(documentHelper, mediator)
            "category" -> category
            "frbs_rng_chunks" -> RngTagSearch(context, history)
            "frbs_chunks_2" -> ChunkSearchSource(context, history)

            "temp_2" -> TempCacheSource(mediator)
            "tg_wtf" -> TagCacheSource(mediator)
            "mng_rng_chunks" -> ChunkedTagSearch(mediator, history)
            "spbs_rng_chunks" -> ChunkedDocSource(mediator, history)
            "firebase_2" -> FirebaseHashtagSource(context)
            "snippet" -> SnippetSearchSource(snippedMediator)

            "parse_2" -> ParseSearchSource(context)
            "prs_rng_chunks" -> ChunkedRngSource(context, history)
            "prs_chunks_2" -> ParseTagSearchSource(context, history)
            "public_2" -> PublicSource(mediator)
            else -> null
        }
    }

    /**
     * Prefs whose name has no built source are left out, so the queue follows the pref order over
     * built sources only.
     */
    private fun activeSources(): Queue<TagSearchBase> {
        val prefs = loadPrefs()
        // Copies the list under the lock so that a concurrent updatePrefs cannot change it while
        // it is walked.
        val active = synchronized(activePrefs) { ArrayList(prefs) }
        val sources = LinkedList<TagSearchBase>()
        for (pref in active) {
            sourcesByType[pref.name]?.let(sources::add)
        }
        return sources
    }

    // Loads the source order from the config once, then configures the sources if needed.
    private fun loadPrefs(): List<Prefs> {
        var res: List<Prefs> = activePrefs
        // Double-checked: the outer check skips the lock when prefs exist, and the inner one stops
        // two threads from both appending the config list. A null relatedCards leaves the list
        // empty, so the config is read again on the next search.
        if (activePrefs.isEmpty()) {
            synchronized(activePrefs) {
                res = activePrefs
                if (activePrefs.isEmpty()) {
                    res = config.relatedCards ?: emptyList()
                    activePrefs.addAll(res)
                }
            }
        }
        // Runs on every search, but configure only acts while supported is false.
        configure(res)
        return res
    }

    private fun configure(prefs: List<Prefs>) {
        // Rebuilds only while supported is false: reset drops every built source, then each pref
        // builds its source again; with an empty pref list nothing is torn down.
        if (!supported) {
            if (prefs.isNotEmpty()) {
                reset()
                // Iterates a copy, so changes to the passed list during the loop do not affect it.
                for (pref in CopyOnWriteArrayList(prefs)) {
                    applyPrefs(pref)
                }
            }
        }
    }

    override fun accept(query: String, sourceType: String, response: TagList) {
        // Results from the doc and category sources are not stored; any other source's result goes
        // to the snippet source when one is built.
        if (sourceType == "doc" || sourceType == "category") {
            return
        }
        sourcesByType["snippet"]?.storeResponse(query, response)
    }

    override fun acceptAll(query: String, sourceType: String, response: TagList) {
        when (sourceType) {
            "public_2", "temp_2", "tg_wtf" -> {
                sourcesByType["firebase_2"]?.storeResponse(query, response)
            }
        }
    }

    override fun applyPrefs(pref: Prefs) {
        // Makes this object the source's listener so its results reach accept and acceptAll, then
        // lets the source apply its own pref.
        val search = createSource(pref.name) ?: return
        search.listener = this
        search.applyPrefs(pref)
        // supported follows each newly built source only until one reports true; after that it
        // stays true until updatePrefs.
        if (!supported) {
            setSupported(search.supported)
        }
        if (!enabled) {
            setEnabled(search.enabled)
        }
        // A later pref with the same name replaces the earlier source in the map.
        sourcesByType[pref.name] = search
    }

    override val enabled: Boolean get() {
        // True if any one source is enabled. False when no source is built.
        for (s in sourcesByType.values) {
            if (s.enabled) {
                return true
            }
        }
        return false
    }

    override val supported: Boolean get() {
        return done
    }

    @SuppressLint("MissingSuperCall")
    override fun reset() {
        // Each source is reset before the map is emptied; the next configure call rebuilds them.
        for (s in sourcesByType.values) {
            s.reset()
        }
        sourcesByType.clear()
    }

    override fun setEnabled(isEmpty: Boolean) {}

    override fun setSupported(isDone: Boolean) {
        done = isDone
    }

    /** Replaces the source order; the sources are configured again on the next search. */
    fun updatePrefs(newOrder: List<Prefs>?) {
        // A null order keeps the current one; an empty list clears it, so the next search reads
        // the config again.
        if (newOrder == null)
            return
        synchronized(activePrefs) {
            // Clearing supported makes the next loadPrefs call rebuild the sources from the new
            // order.
            setSupported(false)
            activePrefs.clear()
            activePrefs.addAll(newOrder)
        }
    }

    /**
     * Backend handed to several sources: load takes a JsonModel subclass and a params string, and
     * send takes an ApiRequest and emits a string.
     */
    interface SearchService {
        fun <T : JsonModel> load(tClass: Class<T>, params: String): Observable<T>
        fun send(doc: ApiRequest): Observable<String>
        fun isAvailable(): Boolean
    }
}
