/*
 * Turns raw Hashtag lists into TagList responses for every search source. Subclasses override
 * searchQuery and searchChunkRange, whose defaults emit empty lists. The public methods pass those
 * results through createResponse and report each one to the optional listener. Batch methods
 * attach a GroupProgress for each query or chunk to the caller's progress before building its
 * Observable, so the progress tree exists before anything subscribes. Storing a response ends in
 * onTagsFound, which does nothing here, and the timestamp properties read TransferRepository again
 * on every access.
 */
package app.search

import app.model.TopsRequest
import app.model.Chunk
import app.model.GeneratorRequest
import app.model.Progress.GroupProgress
import app.model.SearchRequest
import app.model.Hashtag
import app.model.TagGroup
import app.model.TagList
import app.tags.TransferRepository
import io.reactivex.Observable

abstract class TagSearchBase: BaseTagSource() {

    /**
     * This sink is optional, and reset clears it; results are still emitted afterwards but are no
     * longer reported.
     */
    var listener: ResultSink<TagList>? = null

    open fun searchTags(query: String, maxResults: Int, prioritized: Boolean, multiProgress: GroupProgress): Observable<TagList> {
        return searchQuery(query, maxResults, multiProgress).map { tags ->
            createResponse(tags).also {
                // The listener runs inside map, on the emitting thread, before the downstream
                // subscriber receives the response.
                listener?.accept(query, it.sortOrder, it)
            }
        }
    }

    open fun searchChunk(chunk: Chunk, maxResults: Int, multiProgress: GroupProgress): Observable<TagList> {
        return searchChunkRange(chunk, maxResults, multiProgress).map { tags ->
            val response = createResponse(tags)
            // Chunk results are keyed by chunk.toKey() and go to acceptAll, while query results go
            // to accept under the query text.
            listener?.acceptAll(chunk.toKey(), response.sortOrder, response)
            response
        }
    }

    open fun searchRequest(request: SearchRequest, multiProgress: GroupProgress): Observable<TagList> {
        // minLength is passed as maxResults, and isShuffled as prioritized.
        return searchTags(request.query, request.minLength, request.isShuffled, multiProgress)
    }

    open fun searchQueries(request: GeneratorRequest, mainProgress: GroupProgress): List<Observable<TagList>> {
        val requests = mutableListOf<Observable<TagList>>()
        for (query in request.queries) {
            val progress = GroupProgress(query)
            mainProgress.addChild(progress)
            requests.add(searchTags(query, request.minLength, request.isShuffled, progress))
        }
        return requests
    }

    open fun searchChunks(request: TopsRequest, mainProgress: GroupProgress): List<Observable<TagList>> {
        val requests = mutableListOf<Observable<TagList>>()
        for (chunk in request.chunks) {
            val progress = GroupProgress(chunk.label)
            mainProgress.addChild(progress)
            requests.add(searchChunk(chunk, request.limit, progress))
        }
        return requests
    }

    protected open fun searchQuery(query: String, maxResults: Int, multiProgress: GroupProgress): Observable<List<Hashtag>> {
        return Observable.just(mutableListOf())
    }

    protected open fun searchChunkRange(chunk: Chunk, maxResults: Int, multiProgress: GroupProgress): Observable<List<Hashtag>> {
        return Observable.just(mutableListOf())
    }

    open fun storeResponse(query: String, response: TagList?) {
        // A null or empty response, or a source that is not supported and ready, is dropped
        // without any report.
        if (supported && ready && response != null && !response.isEmpty()) {
            storeOrFallback(query, response)
        }
    }

    open fun onTagsFound(query: String, target: List<Hashtag>?) {
    }

    open fun storeOrFallback(query: String, response: TagList) {
        try {
            val tags: List<Hashtag>? = response.tags
            if (tags.isNullOrEmpty()) {
                // Without plain tags, collect the tags of the first four cards
                val fallback = mutableListOf<Hashtag>()
                // Only the first four cards count. getOrNull and the null checks skip a null card
                // list, a shorter list and null cards, so fallback can end up empty.
                for (i in 0..3) {
                    val card: TagGroup? = response.cards?.getOrNull(i)
                    card?.let {
                        fallback.addAll(it.items)
                    }
                }
                onTagsFound(query, fallback)
            } else {
                onTagsFound(query, tags)
            }
        } catch (thr: Throwable) {
            // Any failure, including one thrown by an overriding onTagsFound, is printed and
            // swallowed.
            thr.printStackTrace()
        }
    }

    override fun reset() {
        super.reset()
        listener = null
    }

    open fun createResponse(tags: List<Hashtag>): TagList {
        return TagList().addTags(tags).apply {
            sortOrder = tableName
        }
    }

    protected val minTimestamp: Long
        get() = TransferRepository.analytics.interpolate(
            TransferRepository.loaderView.offset
        )

    /**
     * Subclasses may move the window's end; by default it ends where it starts.
     */
    protected open val maxTimestamp: Long
        get() = minTimestamp

    protected val nowTimestamp: Long
        get() = TransferRepository.analytics.interpolate(
            TransferRepository.loaderView.maxResults
        )

    protected val windowStart: Long
        get() {
            val repository = TransferRepository
            val endTime = nowTimestamp
            return repository.analytics.scaleValue(endTime)
        }
}
