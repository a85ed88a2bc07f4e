/*
 * Searches hashtags stored in Parse, split into labelled chunks whose timestamp bounds come from
 * TransferRepository.sessionStore. applyPrefs initializes the Parse client, and enabled reflects
 * whether that worked, so it must run before any search; reset destroys the client. splitChunks
 * builds a fixed, ordered chunk list and keeps the chunks overlapping the requested range.
 * searchChunk and searchChunkRange each query one chunk on the IO scheduler with an 8000 ms
 * timeout and progress tracking.
 */
package app.search

import android.content.Context
import app.tags.TransferRepository
import app.model.Chunk
import app.model.Hashtag
import app.model.Prefs
import app.model.Progress.ExponentialProgress
import app.model.Progress.GroupProgress
import app.model.QueryParams
import app.model.RangeConfig
import com.parse.ParseObject
import com.parse.ParseQuery
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import java.util.LinkedList
import java.util.concurrent.TimeUnit

class ParseTagSearchSource(
  private val context: Context,
  history: QueryParams
) : ChunkedSearchSource(history) {
  private val store = ParseClient()
  override val tableName: String
    get() = "prs_chunks_2"

  public override fun applyPrefs(prefs: Prefs) {
    super.applyPrefs(prefs)
    try {
      store.initialize(context, prefs)
    } catch (e: Throwable) {
      TransferRepository.listener.onError(e)
      store.isInitialized = false
    }
  }

  override val enabled: Boolean
    get() = store.isInitialized

  override fun reset() {
    super.reset()
    store.destroy()
  }

  override fun splitChunks(min: Long, max: Long): LinkedList<Chunk> {
    val config: RangeConfig = TransferRepository.sessionStore

    val range = LongRange(min, max)
    val list = mutableListOf<Chunk>()
    // When the range contains both bound15 and bound17, a single chunk spans bound15 to bound18.
    // Otherwise three chunks cover that span with separate labels.
    if (range.contains(config.bound15) && range.contains(config.bound17)) {
      list.add(
        Chunk(
          config.bound15,
          config.bound18,
          config.greenRed100kTo9g
        )
      )
    } else {
      list.add(
        Chunk(
          config.bound17,
          config.bound18,
          config.red10mTo9g
        )
      )
      list.add(Chunk(config.bound16, config.bound17, config.yellow1mTo10m))
      list.add(
        Chunk(
          config.bound15,
          config.bound16,
          config.greenRange100k1m
        )
      )
    }
    // The lower chunks follow in this fixed order, which is the order the chunked search polls
    // them.
    list.add(Chunk(config.bound11, config.bound15, config.blue50kTo100k))
    list.add(Chunk(config.bound13, config.bound11, config.blue20kTo50k))
    list.add(Chunk(config.bound14, config.bound13, config.blue10kTo20k))
    list.add(Chunk(config.bound10, config.bound14, config.blue7kTo10k))
    list.add(Chunk(config.bound9, config.bound10, config.blue5kTo7k))
    list.add(Chunk(config.bound8, config.bound9, config.violet3k5To5k))
    list.add(Chunk(config.bound12, config.bound8, config.violet2k7To3k5))

    // keep only the chunks that overlap the requested range
    val chunks = LinkedList<Chunk>()
    for (chunk in list) {
      val chunkRange = LongRange(chunk.min, chunk.max)
      // A chunk is kept if either requested end falls inside it or either chunk end falls inside
      // the range. LongRange ends are inclusive, so sharing one bound counts as overlap.
      if (chunkRange.contains(min) || chunkRange.contains(max) || range.contains(
          chunk.min
        ) || range.contains(chunk.max)
      ) {
        chunks.add(chunk)
      }
    }

    return chunks
  }

  override fun searchChunk(
    query: String,
    limit: Int,
    chunk: Chunk,
    multiProgress: GroupProgress
  ): Observable<List<Hashtag>> {
    if (!enabled) {
      return Observable.error(createNotEnabledError())
    }
    if (!supported) {
      return Observable.error(createNotApplicableError())
    }

    val progress = ExponentialProgress(tableName, 8000.0, 500.0)
    return Observable.create<List<Hashtag>> { emitter ->
      try {
        if (!emitter.isDisposed) {
          val q: ParseQuery<ParseObject> =
            store.getChunkQuery(chunk.label).setLimit(limit)

          // With isContains set, names match by substring; otherwise only names starting with the
          // query match.
          if (store.isContains) {
            q.whereContains(
              store.nameKey,
              query
            )
          } else {
            q.whereStartsWith(
              store.nameKey,
              query
            )
          }
          // The timestamp is taken before the blocking find() call and passed to toHashtags with
          // its results.
          val t = nowTimestamp
          val list: List<ParseObject> = q.find()
          emitter.onNext(store.toHashtags(list, t))
          emitter.onComplete()
        }
      } catch (e: Throwable) {
        emitter.onError(e)
      }
    }
      .doOnSubscribe { multiProgress.addChild(progress) }
      .doOnError { e: Throwable? -> store.handleError(e!!) }
      .doFinally { progress.complete() }
      .timeout(8000L, TimeUnit.MILLISECONDS)
      .subscribeOn(Schedulers.io())
  }

  override fun searchChunkRange(
    chunk: Chunk,
    limit: Int,
    multiProgress: GroupProgress
  ): Observable<List<Hashtag>> {
    if (!enabled) {
      return Observable.error(createNotEnabledError())
    }
    if (!supported) {
      return Observable.error(createNotApplicableError())
    }

    // defer creates a fresh progress per subscription. Here doOnError sits after timeout, so
    // timeouts also reach handleError.
    return Observable.defer {
      val progress = ExponentialProgress(chunk.label, 8000.0, 500.0)
      store.fetchChunk(limit, chunk)
        .doOnSubscribe { multiProgress.addChild(progress) }
        .doFinally { progress.complete() }
    }
      .timeout(8000L, TimeUnit.MILLISECONDS)
      .subscribeOn(Schedulers
        .io())
      .doOnError { e: Throwable -> store.handleError(e) }
  }
}
