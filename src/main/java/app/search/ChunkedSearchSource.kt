/*
 * Searches tags chunk by chunk over the range from minTimestamp to maxTimestamp, as split by the
 * subclass's splitChunks. searchQuery checks enabled and supported and searches the first chunk.
 * It passes the rest of the queue to composeStep, which looks at each result and either polls
 * another chunk recursively or stops. The queue is shared and drained by poll, so each chunk is
 * searched at most once per call.
 */
package app.search

import app.model.Chunk
import app.model.Hashtag
import app.model.Progress.GroupProgress
import app.model.QueryParams
import app.model.TagList
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import java.util.LinkedList
import java.util.Queue

abstract class ChunkedSearchSource(private val history: QueryParams) : TagSearchBase() {
  private val pageSize = 25
  override fun searchQuery(query: String, limit: Int, multiProgress: GroupProgress): Observable<List<Hashtag>> {
    if (!enabled) {
      return Observable.error(createNotEnabledError())
    }
    if (!supported) {
      return Observable.error(createNotApplicableError())
    }

    val list = nextChunks()

    // If no chunk overlaps the range, the result is an empty list rather than an error.
    return list.poll()
      ?.let {
        searchChunk(query, limit, it, multiProgress)
          .compose(composeStep(list, query, limit, multiProgress))
      } ?: Observable.just<List<Hashtag>>(ArrayList())
  }

  protected abstract fun splitChunks(min: Long, max: Long): LinkedList<Chunk>
  protected abstract fun searchChunk(query: String, limit: Int, chunk: Chunk, multiProgress: GroupProgress): Observable<List<Hashtag>>

  // Searches the remaining chunks one after another until enough tags are found
  protected fun composeStep(
    queue: Queue<Chunk>,
    query: String,
    limit: Int,
    multiProgress: GroupProgress
  ): ObservableTransformer<List<Hashtag>, List<Hashtag>> {
    return ObservableTransformer<List<Hashtag>, List<Hashtag>> { it: Observable<List<Hashtag>> ->
      it.flatMap { tags: List<Hashtag> ->
        TagList()
          .addTags(tags)
          .apply {
            setTimeRange(
              history.offset,
              history.maxResults
            )
            limitTags(limit)
          }
          .run {
            // If nothing survives the range filter and limit, the current tags are discarded and
            // the next chunk's result replaces them. Later chunks use getPageSize() instead of the
            // caller's limit, so a limit of 100 becomes 25. When the queue is empty, the current
            // raw tags are emitted.
            if (isEmpty()) {
              return@flatMap queue.poll()
                ?.let {
                  searchChunk(
                    query,
                    getPageSize(),
                    it,
                    multiProgress
                  )
                    .compose(
                      composeStep(
                        queue,
                        query,
                        getPageSize(),
                        multiProgress
                      )
                    )
                } ?: Observable.just(tags)
            }
            // If some tags survive but fewer than limit, the next chunk's result is merged by name
            // with the current raw tags.
            if (isSizeBelow(limit)) {
              return@flatMap queue.poll()
                ?.let {
                  searchChunk(
                    query,
                    getPageSize(),
                    it,
                    multiProgress
                  )
                    .compose(
                      composeStep(
                        queue,
                        query,
                        getPageSize(),
                        multiProgress
                      )
                    )
                    .map { consumedTags ->
                      TagList.mergeByName(
                        tags,
                        consumedTags
                      )
                    }
                } ?: Observable.just(tags)
            }

            // Otherwise the raw tags, not the filtered TagList, are emitted, and the remaining
            // chunks are left unsearched.
            return@run Observable.just(tags)
          }
      }
    }
  }

  protected fun nextChunks() =
    splitChunks(minTimestamp, maxTimestamp)

  val historyParams: QueryParams
    get() = history

  protected open fun getPageSize() = pageSize
}
