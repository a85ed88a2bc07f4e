/*
 * Looks up hashtags in a child store under one fixed category, then writes the media counts of
 * found tags back to it. The store is set up from prefs in applyPrefs, and supported reads its
 * isInitialized flag, so searchQuery returns an error until that setup has worked. Each search
 * adds an exponential progress child to the group when subscribed and completes it when the stream
 * ends, under a ten-second timeout on the io scheduler. onTagsFound keeps only tags above the
 * count threshold and sends them as one map.
 */
package app.search

import android.content.Context
import app.model.Hashtag
import app.model.Prefs
import app.model.Progress
import app.model.Progress.GroupProgress
import app.tags.TransferRepository
import io.reactivex.Observable
import io.reactivex.ObservableSource
import schedulers.Schedulers
import java.util.concurrent.TimeUnit

/*
Searches hashtags in a Firebase database and stores the counts of found ones
 */
internal class FirebaseHashtagSource(

  private val context: Context

) : TagSearchBase() {

  private val store = ChildQueryRepository()

  /**
   * A count must be strictly greater than this to be stored, so a tag with exactly 999 is dropped.
   */
  private val minCount = 999L

  private val category = "hashtags"

  override val tableName: String
    get() = "firebase_2"

  override fun applyPrefs(prefs: Prefs) {
    super.applyPrefs(prefs)

    try {
      // A failure goes to the shared listener instead of being thrown, so applying prefs never
      // aborts the caller.
      store.initialize(context, prefs)
    } catch (e: Throwable) {
      TransferRepository.listener.onError(e)
    }
  }

  override val supported: Boolean get() {
    return store.isInitialized
  }

  override fun searchQuery(query: String, limit: Int, multiProgress: GroupProgress): Observable<List<Hashtag>> {
    return if (!supported)
      Observable.error(createNotInitializedError())
    else if (!enabled)
      Observable.error(createNotEnabledError())
    else
      Observable.defer {
        queryWithProgress(query, limit, multiProgress)
      }
        .timeout(
          10000L,
          TimeUnit.MILLISECONDS)
        .subscribeOn(Schedulers.io())
  }

  override fun onTagsFound(query: String, tags: List<Hashtag>?) {
    if (!tags.isNullOrEmpty()) {
      val hashtagMap = toHashtagMap(tags)

      // The map is never null here because tags is non-empty, but it can be empty when no count
      // passes minCount.
      store.updateChildren(category, hashtagMap)
    }
  }

  private fun queryWithProgress(query: String, limit: Int,
                                multiProgress: GroupProgress): ObservableSource<List<Hashtag>> {
    val minTimestamp = minTimestamp

    val child = Progress.ExponentialProgress(
      query, 10000.0, 500.0
    )

    return store.observeChildren(category, minTimestamp, query, limit)
      .doOnSubscribe { multiProgress.addChild(child) }
      .doFinally { child.complete() }
  }

  private fun toHashtagMap(hashtags: List<Hashtag>?): Map<String, Any>? {
    var outputMap: MutableMap<String, Any>? = null

    if (!hashtags.isNullOrEmpty()) {
      outputMap = HashMap()

      for (hashtag in hashtags) {
        // Every '#' is removed, not just a leading one: "#foo" with count 1500 is stored as foo →
        // 1500.
        val tag = hashtag.name.replace("#", "")
        val count = hashtag.mediaCount

        if (count > minCount) {
          outputMap[tag] = count
        }
      }
    }

    return outputMap
  }
}
