package app.search

import app.model.Chunk
import app.model.Progress
import app.model.QueryParams
import app.model.Hashtag
import app.model.TagList
import app.tags.TransferRepository
import kotlin.ranges.LongRange
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import java.util.LinkedList
import java.util.Queue

/**
 * [AbstractChunkedTagSearch] implements [TagSearchBase] for sources whose tags are requested
 * chunk by chunk. The chunks that overlap the current time range are polled one after another
 * until enough tags are found, and the results of all chunk groups are zipped into one list.
 *
 * @property history the [QueryParams] whose values limit the found tags
 * @property limits the range bounds and chunk labels of the current session
 * @property batchSize the number of tags requested from each following chunk (10)
 */
abstract class AbstractChunkedTagSearch(
    val history: QueryParams
) : TagSearchBase() {
    /**
     * Read once when the object is built; the chunk getters read their bounds from this object on
     * every access.
     */
    val limits = TransferRepository.sessionStore
    /**
     * Subclasses may override this. Every chunk after the first one of a group is requested with
     * this count, and a filtered result smaller than this makes the transformer fetch the next
     * chunk.
     */
    protected open val batchSize: Int = 10

    /**
     * the default ranges of this search source
     */
    abstract val defaultChunks: List<Chunk>

    /**
     * the ranges requested together with [defaultChunks]
     */
    abstract val recentChunks: List<Chunk>

    /**
     * the extra ranges, requested when the time range is not covered by the pending ranges
     */
    abstract val extraChunks: List<Chunk>

    /**
     * the legacy ranges, requested when the time range is not covered by the pending ranges
     */
    abstract val legacyChunks: List<Chunk>

    /**
     * the pending ranges, requested when the time range is covered by them
     */
    abstract val pendingChunks: List<Chunk>

    /**
     * the archived ranges, requested when the time range is not covered by the pending ranges
     */
    abstract val archivedChunks: List<Chunk>

    /**
     * called to request the tags of a single chunk
     * @param query the search query
     * @param count the number of requested tags
     * @param chunk the [Chunk] to search in
     * @return an [Observable] with the found tags
     */
    protected abstract fun fetchChunkRequest(query: String,
                                             count: Int,
                                             chunk: Chunk): Observable<List<Hashtag>>

    /**
     * called to search all chunk groups that overlap the current time range
     * @param query the search query
     * @param count the number of requested tags
     * @param multiProgress the [Progress.GroupProgress] that collects the progress of each request
     * @return an [Observable] with the tags of all requests
     */
    override fun searchQuery(query: String,
                             count: Int,
                             multiProgress: Progress.GroupProgress): Observable<List<Hashtag>> {
        // Checked before the enabled flag, so a source that is both uninitialized and disabled
        // reports the not-initialized error.
        if (!supported)
            return Observable.error(
                createNotInitializedError()
            )
        if (!enabled)
            return Observable.error(
                createNotEnabledError()
            )
        val range = getTimeRange()

        // When both bound15 and bound17 pass range.contains, the pending group (bound15 to bound18 in
        // RngTagSearch) replaces the extra, archived and legacy groups, which split that same span
        // at bound16 and bound17. The two-source path starts from 15 tags per group, the
        // four-source path from 10.
        val requests = when {
            range.contains(limits.bound15)
                && range.contains(limits.bound17) ->
                this@AbstractChunkedTagSearch.buildTwoSourceRequests(query,
                    15, range, multiProgress)
            else -> this@AbstractChunkedTagSearch.buildFourSourceRequests(query,
                10, range, multiProgress)
        }
        // joins the tag lists of all requests in their order
        return Observable.zip(requests) {
            responses -> responses
                .flatMap { response -> response as MutableList<Hashtag> }
        }
    }
    /**
     * called to get the combined list of default and recent chunks.
     * @return [List] of [Chunk] instances
     */
    protected fun getAllChunks() = defaultChunks
        .plus(recentChunks)
    /**
     * called to get the time range represented by the current request.
     * @return a [LongRange] from the window start to the max timestamp
     */
    protected fun getTimeRange(): LongRange {
        val min = windowStart
        val max = maxTimestamp
        return LongRange(
            min, max
        )
    }
    /**
     * called to get the chunks that overlap the given range.
     * @param chunks the [List] of chunks to filter
     * @param userRange the range that is searched
     * @return a [LinkedList] with the overlapping chunks
     */
    protected fun filterOverlapping(chunks: List<Chunk>,
                                    userRange: LongRange): LinkedList<Chunk> {
        // A fresh list is built on each call because the fetch steps poll, and so remove, chunks
        // from it. Chunks keep the order of the input list, so the first listed chunk is requested
        // first.
        val linear = LinkedList<Chunk>()

        chunks.forEach { chunk ->
            val range = LongRange(
                chunk.min, chunk.max
            )
            if(range.contains(userRange.first) ||
                range.contains(userRange.last) ||
                userRange.contains(chunk.min) ||
                userRange.contains(chunk.max)) {

                linear.add(chunk)
            }
        }

        return linear
    }

    /**
     * called to build the requests for the pending chunks and all other chunks
     * @param query the search query
     * @param count the number of requested tags per group
     * @param userRange the time range over which tags are to be fetched
     * @param chunksProgress the [Progress.GroupProgress] for the requests
     * @return a [List] with one request per non-empty chunk group
     */
    protected fun buildTwoSourceRequests(query: String,
                                         count: Int,
                                         userRange: LongRange,
                                         chunksProgress: Progress.GroupProgress): List<Observable<List<Hashtag>>> {
        val requests = mutableListOf<Observable<List<Hashtag>>>()
        var remaining = count

        val pendingChunks = this.pendingChunks
        val allChunks = getAllChunks()

        val filteredPending = filterOverlapping(
            pendingChunks, userRange
        )
        val filteredAll = filterOverlapping(
            allChunks, userRange
        )

        // an empty group leaves its share of tags to the other groups
        if (filteredPending.isEmpty()) {
            remaining += count
        }
        if (filteredAll.isEmpty()) {
            remaining += count
        }
        // All additions are done before any request is built, so every non-empty group gets the
        // same total. With count 15: both groups non-empty gives 15 each; pending empty gives the
        // all group 30; both empty gives no request at all.
        if (filteredPending.isNotEmpty()) {
            requests += fetchNextChunk(query,
                filteredPending,
                remaining, chunksProgress)
        }
        if (filteredAll.isNotEmpty()) {
            requests += fetchNextChunk(query,
                filteredAll,
                remaining, chunksProgress)
        }
        return requests
    }
    /**
     * called to build the requests for the legacy, archived, extra and all other chunks
     * @param query the search query
     * @param count the number of requested tags per group
     * @param userRange the time range over which tags are to be fetched
     * @param chunksProgress the [Progress.GroupProgress] for the requests
     * @return a [List] with one request per non-empty chunk group
     */
    protected fun buildFourSourceRequests(query: String,
                                          count: Int,
                                          userRange: LongRange,
                                          chunksProgress: Progress.GroupProgress): List<Observable<List<Hashtag>>> {
        val requests = mutableListOf<Observable<List<Hashtag>>>()
        var remaining = count

        val legacyChunks = this.legacyChunks
        val archivedChunks = this.archivedChunks
        val extraChunks = this.extraChunks
        val allChunks = getAllChunks()

        val filteredLegacy = filterOverlapping(
            legacyChunks, userRange
        )
        val filteredArchived = filterOverlapping(
            archivedChunks, userRange
        )
        val filteredExtra = filterOverlapping(
            extraChunks, userRange
        )
        val filteredAll = filterOverlapping(
            allChunks, userRange
        )
        // an empty group leaves its share of tags to the other groups
        if (filteredLegacy.isEmpty()) {
            // Legacy and archived groups add a fixed 8, while the extra and all groups add count.
            remaining += 8
        }
        if (filteredArchived.isEmpty()) {
            remaining += 8
        }
        if (filteredExtra.isEmpty()) {
            remaining += count
        }
        if (filteredAll.isEmpty()) {
            remaining += count
        }
        // With count 10: legacy and archived empty, extra and all non-empty gives remaining 26 for
        // both requests; no group empty gives 10 for each of the four.
        if (filteredLegacy.isNotEmpty()) {
            requests += fetchNextChunk(query,
                filteredLegacy,
                remaining, chunksProgress)
        }
        if (filteredArchived.isNotEmpty()) {
            requests += fetchNextChunk(query,
                filteredArchived,
                remaining, chunksProgress)
        }
        if (filteredExtra.isNotEmpty()) {
            requests += fetchNextChunk(query,
                filteredExtra,
                remaining, chunksProgress)
        }
        if (filteredAll.isNotEmpty()) {
            requests += fetchNextChunk(query,
                filteredAll,
                remaining, chunksProgress)
        }
        return requests
    }

    /**
     * called to request the first chunk of a group
     * @param query the search query
     * @param chunks the [LinkedList] containing pending chunks
     * @param count the number of requested tags
     * @param multiProgress the [Progress.GroupProgress] that gets the progress of this request
     * @return a single [Observable] containing an async request, or an empty list if there is no chunk
     */
    protected fun fetchNextChunk(query: String,
                               chunks: LinkedList<Chunk>,
                               count: Int,
                               multiProgress: Progress.GroupProgress): Observable<List<Hashtag>> {
        // Removes the first chunk. The rest of the same list is handed to the transformer, which
        // polls further chunks from it. Both builders only call this with non-empty lists.
        val next = chunks.poll()
            ?: return Observable.just(
                mutableListOf()
            )

        return Observable.defer {
            val currentProgress = Progress.ExponentialProgress(
                query, 8000.0, 500.0
            )
            multiProgress.addChild(currentProgress)

            // Only this first chunk is requested with the group's count; every following chunk of
            // the group uses batchSize.
            fetchChunkRequest(query,
                count, next)
                .compose(createTransformer(chunks, query,
                    count, currentProgress))
        }
    }

    /**
     * called to request the following chunks while too few tags were found
     * @param queue the remaining [Chunk] instances
     * @param query the search query
     * @param remaining the number of tags that are kept from the current response
     * @param progress the [Progress] of this request
     * @return a transformer that continues with the next chunk when needed
     */
    protected fun createTransformer(queue: Queue<Chunk>,
                                    query: String,
                                    remaining: Int,
                                    progress: Progress): ObservableTransformer<List<Hashtag>, List<Hashtag>> =

        ObservableTransformer<List<Hashtag>, List<Hashtag>> { upstream ->
            upstream.flatMap { 
                    tags ->
                    val tagList = TagList()
                        .addTags(tags)
                    with(tagList) {
                        setTimeRange(
                            history.offset, history.maxResults
                        )
                        limitTags(
                            remaining
                        )
                    }
                    when {
                        // nothing left: request the next chunk instead
                        tagList.isEmpty() -> {
                            // Each step polls one chunk from the shared queue, so a group makes at
                            // most as many fetches as it has chunks. An exhausted queue completes
                            // the progress and ends the chain.
                            val next = queue.poll()
                            if (next == null) {
                                progress.complete()
                                Observable.just(tags)
                            }
                            else {
                                progress.start()
                                // The recursive transformer caps at batchSize, so the next
                                // response is judged against the same threshold.
                                fetchChunkRequest(query,
                                    batchSize, next)
                                    .compose(createTransformer(queue,query,
                                        batchSize, progress))
                            }
                        }
                        // too few tags: request the next chunk and merge the results
                        tagList.isSizeBelow(batchSize) -> {
                            // Fewer than batchSize filtered tags: the result of the next chunk,
                            // which may itself have been extended, is merged with these tags.
                            val next = queue.poll()
                            if (next == null) {
                                progress.complete()
                                Observable.just(tags)
                            }
                            else {
                                progress.start()
                                fetchChunkRequest(query,
                                    batchSize, next)
                                    .compose(createTransformer(queue, query,
                                            batchSize, progress))
                                    .map {
                                            consumedTags -> TagList.mergeByName(tags, consumedTags)
                                    }
                            }
                        }
                        else -> {
                            // Enough tags were found, so no further chunk is polled and the rest
                            // of the queue stays unused.
                            progress.complete()
                            Observable.just(tags)
                        }
                    }
                }
            }
}
