package app.search

import app.model.Chunk
import app.model.Hashtag
import app.model.Progress.GroupProgress
import app.model.QueryParams
import app.model.TagList
import oa.h_2
import oa.l_2
import java.util.LinkedList
import java.util.Queue

abstract class ChunkedSearchSource(private val history: QueryParams) : TagSearchBase() {
  /**
   * Page size applies to every chunk after the first.
   */
  private val pageSize = 25
  override fun searchQuery(query: String, limit: Int, multiProgress: GroupProgress): h_2<List<Hashtag>> {
    if (!enabled) {
      return h_2.t(createNotEnabledError())
    }
    if (!supported) {
      return h_2.t(createNotApplicableError())
    }

    // Chunks are recomputed from the current timestamps on each call; with none, the result is an
    // empty list.
    val list = nextChunks()

    return list.poll()
      ?.let {
        // Only the first chunk uses the caller's limit.
        searchChunk(query, limit, it, multiProgress)
          .h(composeStep(list, query, limit, multiProgress))
      } ?: h_2.E<List<Hashtag>>(ArrayList())
  }

  protected abstract fun splitChunks(min: Long, max: Long): LinkedList<Chunk>
  protected abstract fun searchChunk(query: String, limit: Int, chunk: Chunk, multiProgress: GroupProgress): h_2<List<Hashtag>>

  // Searches the remaining chunks one after another until enough tags are found
  protected fun composeStep(
    queue: Queue<Chunk>,
    query: String,
    limit: Int,
    multiProgress: GroupProgress
  ): l_2<List<Hashtag>, List<Hashtag>> {
    // Tags are filtered to the history time range and capped at limit only to decide whether to
    // continue; the unfiltered tags are what is emitted.
    return l_2<List<Hashtag>, List<Hashtag>> { it: h_2<List<Hashtag>> ->
      it.w { tags: List<Hashtag> ->
        TagList()
          .addTags(tags)
          .apply {
            setTimeRange(
              history.startTime(),
              history.endTime()
            )
            limitTags(limit)
          }
          .run {
            // Nothing survived filtering, so the next chunk's result replaces this one.
            if (isEmpty) {
              // The queue is shared and polled, so each chunk is searched at most once.
              return@w queue.poll()
                ?.let {
                  searchChunk(
                    query,
                    getPageSize(),
                    it,
                    multiProgress
                  )
                    .h(
                      composeStep(
                        queue,
                        query,
                        getPageSize(),
                        multiProgress
                      )
                    )
                } ?: h_2.E(tags)
            }
            // Too few tags: the next chunk is searched and merged with these.
            if (isSizeBelow(getPageSize())) {
              return@w queue.poll()
                ?.let {
                  searchChunk(
                    query,
                    getPageSize(),
                    it,
                    multiProgress
                  )
                    .h(
                      composeStep(
                        queue,
                        query,
                        getPageSize(),
                        multiProgress
                      )
                    )
                    .F { consumedTags ->
                      TagList.merge(
                        tags,
                        consumedTags
                      )
                    }
                } ?: h_2.E(tags)
            }

            // Enough tags, so the remaining chunks are not searched.
            return@run h_2.E(tags)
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
