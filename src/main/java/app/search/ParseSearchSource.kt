/*
 * Searches hashtag names on a Parse server through a ParseClient that applyPrefs configures. Each
 * search wraps a blocking query in an Observable, tracks it with a progress child that is added on
 * subscribe and completed in doFinally, and fails after ten seconds. Errors are also passed to the
 * client, so an invalid session logs the user out. Found tags are not written back, and reset
 * tears down the Parse SDK.
 */
package app.search

import android.content.Context
import app.model.Hashtag
import app.model.Prefs
import app.model.Progress
import app.model.Progress.GroupProgress
import app.tags.TransferRepository
import com.parse.ParseObject
import com.parse.ParseQuery
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableSource
import schedulers.Schedulers
import java.util.concurrent.TimeUnit

/*
Searches hashtags stored on a Parse server
 */
internal class ParseSearchSource(

  private val context: Context

) : TagSearchBase() {

  private val parseClient = ParseClient()

  override val tableName: String
    get() = "parse_2"

  override fun applyPrefs(prefs: Prefs) {
    super.applyPrefs(prefs)

    try {
      parseClient.initialize(context, prefs)
    } catch (e: Throwable) {
      TransferRepository.listener.onError(e)
      // Clearing the flag also undoes an earlier successful setup, so a failed re-apply leaves the
      // source unsupported.
      parseClient.isInitialized = false
    }
  }

  override val supported get() = parseClient.isInitialized

  override fun reset() {
    super.reset()
    parseClient.destroy()
  }

  override fun searchQuery(query: String, limit: Int, multiProgress: GroupProgress): Observable<List<Hashtag>> {
    return if (!supported)
      Observable.error(createNotInitializedError())
    else if (!enabled)
      Observable.error(createNotEnabledError())
    else {
      val source = Observable.create<List<Hashtag>> { emitter -> runQuery(limit, query, emitter) }

      // defer creates the progress child per subscription, so each subscriber gets its own child.
      Observable.defer { createProgressObservable(query, source, multiProgress) }
        .doOnError { parseClient.handleError(it) }
        .timeout(
          10000L,
          TimeUnit.MILLISECONDS)
        .subscribeOn(Schedulers.io())
    }
  }

  private fun createProgressObservable(query: String, source: Observable<List<Hashtag>>,
                                       multiProgress: GroupProgress): ObservableSource<List<Hashtag>> {
    val child = Progress.ExponentialProgress(
      query, 10000.0, 500.0
    )

    return source
      .doOnSubscribe { multiProgress.addChild(child) }
      .doFinally { child.complete() }
  }

  private fun runQuery(limit: Int,
                       query: String,
                       emitter: ObservableEmitter<List<Hashtag>>) {
    try {
      if (!emitter.isDisposed) {
        val parseQuery = ParseQuery.getQuery<ParseObject>(parseClient.scoreKey)
          .setLimit(limit)

        // When isContains is set, any name containing the query matches; otherwise only names that
        // start with it match.
        if (parseClient.isContains)
          parseQuery.whereContains(parseClient.nameKey, query)
        else
          parseQuery.whereStartsWith(parseClient.nameKey, query)

        val windowStart = windowStart
        val maxTimestamp = maxTimestamp

        // When the window covers the whole analytics range, no count bounds are added. Otherwise
        // counts must lie strictly between windowStart and maxTimestamp, so rows equal to either
        // bound are left out.
        if (windowStart == TransferRepository.analytics.rangeMin && maxTimestamp >= TransferRepository.analytics.rangeMax) {
          parseQuery.addDescendingOrder(parseClient.countKey)
        } else {
          parseQuery.addDescendingOrder(parseClient.countKey)
          parseQuery.whereGreaterThan(parseClient.countKey, windowStart)
          parseQuery.whereLessThan(parseClient.countKey, maxTimestamp)
        }

        val queryResult = parseQuery.find()

        // Counts are scaled against maxTimestamp, the same upper bound used to filter the query.
        emitter.onNext(parseClient.toHashtags(queryResult, maxTimestamp))
        emitter.onComplete()
      }
    } catch (e: Throwable) {
      emitter.onError(e)
    }
  }

  override fun onTagsFound(query: String, tags: List<Hashtag>?) {
    // Don't need to do anything
  }
}
