/*
 * Wraps the Parse SDK for reading hashtag score rows. initialize configures Parse from the keys in
 * prefs and is the only place that sets isInitialized to true. fetchChunk runs one blocking query
 * per chunk inside an Observable, asking a per-label class for rows whose count lies strictly
 * between the chunk's bounds, highest count first. toHashtags turns the rows into Hashtag values
 * with counts scaled against an upper bound. handleError logs the user out when the session token
 * is rejected.
 */
package app.search

import android.content.Context
import app.filter.StringUnescaper
import app.model.Chunk
import app.model.ExtendedConfig
import app.model.Hashtag
import app.model.Prefs
import app.tags.TransferRepository
import com.parse.Parse
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class ParseClient {

  var isInitialized = false
    set(value) {
      field = value
    }
  /**
   * Set from the config flag; ParseSearchSource reads it to choose substring matching over prefix
   * matching on names.
   */
  var isContains = false
    private set
  val scoreKey = "score"
  val nameKey = "name"
  val countKey = "count"

  @Throws(Throwable::class)
  fun initialize(context: Context, prefs: Prefs) {
    val keys = prefs.keys

    // With no keys nothing is configured, and isInitialized keeps whatever value it already had.
    if (!keys.isNullOrEmpty()) {
      val config = ExtendedConfig().withValue(keys)

      val builder = Parse.Configuration.Builder(context)
        .applicationId(config.secondary)
        .clientKey(config.tertiary)
        .server(config.quaternary)

      Parse.initialize(builder.build())
      ParseUser.enableAutomaticUser()

      isInitialized = true
      isContains = config.isFlag
    }
  }

  fun destroy() {
    try {
      // destroy() is package-private in parse-android 1.17.3, so it is reached by reflection.
      Parse::class.java.getDeclaredMethod("destroy").apply { isAccessible = true }.invoke(null)
    } catch (e: Throwable) {
      TransferRepository.listener.onError(e)
    }
  }

  /**
   * The class name joins the score key and the label, so label "a" queries class "score_a".
   */
  fun getChunkQuery(chunkName: String) = ParseQuery.getQuery<ParseObject>("${scoreKey}_${chunkName}")

  private fun queryChunk(chunk: Chunk,
                         limit: Int,
                         emitter: ObservableEmitter<List<Hashtag>>) {
    try {
      // When the emitter is already disposed, the blocking find is skipped and nothing is emitted.
      if (!emitter.isDisposed) {
        val parseQuery = getChunkQuery(chunk.label)
          .setLimit(limit)
          .addDescendingOrder(countKey)

        parseQuery.whereGreaterThan(countKey, chunk.min)
        parseQuery.whereLessThan(countKey, chunk.max)

        val queryResult = parseQuery.find()

        emitter.onNext(toHashtags(queryResult, chunk.max))
        emitter.onComplete()
      }
    } catch (e: Throwable) {
      emitter.onError(e)
    }
  }

  fun fetchChunk(limit: Int,
                 chunk: Chunk): Observable<List<Hashtag>> {
    return Observable.create<List<Hashtag>> { emitter -> queryChunk(chunk, limit, emitter) }
  }

  fun toHashtags(hashtags: List<ParseObject>?, maxTimestamp: Long): List<Hashtag> {
    return buildList {
      hashtags?.forEach { parse ->
        val name = StringUnescaper.unescapeJava(parse.getString(nameKey))
        val count = parse.getLong(countKey)
        // The raw count is scaled against the caller's upper bound, which is either the chunk max
        // or the search's maxTimestamp.
        val normalized = TransferRepository.analytics.scaleCapped(count, maxTimestamp)

        add(Hashtag("#${name}", normalized))
      }
    }
  }

  fun handleError(e: Throwable) {
    if (e is ParseException && e.code == ParseException.INVALID_SESSION_TOKEN)
      ParseUser.logOut()
  }
}
