/*
 * Runs a chunked tag search over fixed Chunk lists built from limits bounds, sending each request
 * through a RemoteSearchSource wrapped around the mediator. The fetcher's enabled flag is what
 * supported reports, so a failure while loading preferences switches off every search method.
 * Query searches build four child requests over one time range and zip their tag lists into one
 * list. Chunk searches run a single fetch on the io scheduler and report to a progress group.
 */
package app.search

import app.model.Chunk
import app.model.Prefs
import app.model.Progress.ExponentialProgress
import app.model.Progress.GroupProgress
import app.model.QueryParams
import app.model.Hashtag
import app.tags.TransferRepository
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable

class ChunkedTagSearch(
    private val mediator: CompositeSearchSource.SearchService,
    history: QueryParams
) : AbstractChunkedTagSearch(history) {

    /**
     * Owns the remote calls; clearing its enabled flag makes supported false, so every search
     * below returns an error Observable.
     */
    private val fetcher = RemoteSearchSource(mediator)

    /**
     * The default chunks run from bound15 down through bound14 to bound10, one step
     * each.
     */
    override val defaultChunks: List<Chunk>
        get() = mutableListOf(
            Chunk(limits.bound14, limits.bound15, limits.blue50kTo100k),
            Chunk(limits.bound13, limits.bound14, limits.blue20kTo50k),
            Chunk(limits.bound12, limits.bound13, limits.blue10kTo20k),
            Chunk(limits.bound11, limits.bound12, limits.blue7kTo10k),
            Chunk(limits.bound10, limits.bound11, limits.blue5kTo7k)
        )

    /**
     * The extra chunk covers bound15 to bound16. Archived then continues to bound17, and legacy
     * ends at bound18.
     */
    override val extraChunks: List<Chunk>
        get() = mutableListOf(
            Chunk(limits.bound15, limits.bound16, limits.greenRange100k1m)
        )

    /**
     * Legacy holds one chunk, bound17 to bound18, and follows the archived chunk.
     */
    override val legacyChunks: List<Chunk>
        get() = mutableListOf(
            Chunk(limits.bound17, limits.bound18, limits.red10mTo9g)
        )

    /**
     * There are no pending chunks; each read yields a new empty list.
     */
    override val pendingChunks: List<Chunk>
        get() = mutableListOf()

    /**
     * The recent chunks continue the default chain past bound10: first recent, then
     * second recent.
     */
    override val recentChunks: List<Chunk>
        get() = mutableListOf(
            Chunk(limits.bound4, limits.bound10, limits.violet1kTo5k),
            Chunk(limits.bound3, limits.bound4, limits.violet500To1k)
        )

    override val archivedChunks: List<Chunk>
        get() = mutableListOf(
            Chunk(limits.bound16, limits.bound17, limits.yellow1mTo10m)
        )

    /**
     * createResponse in TagSearchBase uses this as the sortOrder of each TagList built from this
     * search.
     */
    override val tableName: String
        get() = "mng_rng_chunks"

    override fun applyPrefs(prefs: Prefs) {
        super.applyPrefs(prefs)
        // A failure is reported to the shared listener and disables the fetcher instead of
        // propagating, so from then on supported is false.
        try {
            fetcher.loadPreferences(prefs)
        } catch (ex: Throwable) {
            TransferRepository.listener.onError(ex)
            fetcher.enabled = false
        }
    }

    override fun reset() {
        super.reset()
    }

    override fun searchQuery(query: String, maxResults: Int, multiProgress: GroupProgress): Observable<List<Hashtag>> {
        // The supported check runs first, so a disabled fetcher yields the not-initialized error,
        // not the not-enabled one.
        if (!supported) {
            return Observable.error(createNotInitializedError())
        }
        if (!enabled) {
            return Observable.error(createNotEnabledError())
        }
        // getTimeRange() is called once, so all four child requests share one range.
        val range = getTimeRange()
        val childRequests = buildFourSourceRequests(query, 10, range, multiProgress)
        // Merges the tag lists of all child responses into one list
        return Observable.zip(childRequests) { responses ->
            val merged = mutableListOf<Hashtag>()
            // zip emits only after every child has emitted, and the merged list keeps request
            // order: all tags of the first child, then those of the second, and so on.
            for (response in responses) {
                val tags = response as MutableList<Hashtag>
                merged.addAll(tags)
            }
            merged
        }
    }

    override fun searchChunkRange(chunk: Chunk, maxItems: Int, multiProgress: GroupProgress): Observable<List<Hashtag>> {
        if (!supported) {
            return Observable.error(createNotInitializedError())
        }
        if (!enabled) {
            return Observable.error(createNotEnabledError())
        }
        return Observable.defer {
            // Because of defer, each subscription gets a fresh progress row and request. The row
            // joins multiProgress only on subscribe, and doFinally completes it on success, error
            // or dispose.
            val group = ExponentialProgress(chunk.label, 8000.0, 500.0)
            val request = fetcher.fetchChunk(maxItems, chunk)
            request.doOnSubscribe { multiProgress.addChild(group) }
                .doFinally { group.complete() }
        }.subscribeOn(Schedulers.io())
    }

    override fun fetchChunkRequest(query: String, maxItems: Int, chunk: Chunk): Observable<List<Hashtag>> {
        if (!supported) {
            return Observable.error(createNotInitializedError())
        }
        if (!enabled) {
            return Observable.error(createNotEnabledError())
        }
        return Observable.defer {
            // windowStart and maxTimestamp are read when the Observable is subscribed, not when it
            // is built.
            fetcher.searchInRange(query, maxItems, chunk, windowStart, maxTimestamp)
        }.subscribeOn(Schedulers.io())
    }

    override val supported: Boolean
        get() = fetcher.enabled
}
