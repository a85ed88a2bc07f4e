/*
 * Adapts an external Mediator into a tag search source. searchTags runs searchQuery. On
 * subscription, searchQuery adds an exponential progress child to the caller's group progress and
 * runs the mediator search. It completes that progress when the stream ends, and each tag list is
 * wrapped by createResponse. The source always reports itself enabled and supported, and
 * setEnabled ignores its argument.
 */
package app.search

import android.annotation.SuppressLint
import app.model.Hashtag
import app.model.Progress.ExponentialProgress
import app.model.Progress.GroupProgress
import app.model.TagList
import io.reactivex.Observable

class CategorySearchSource(
  private var mediator: Mediator
) : TagSearchBase() {
  override val tableName: String
    get() = "category"

  override val enabled: Boolean
    get() = true

  override fun setEnabled(value: Boolean) {}

  override val supported: Boolean
    get() = true

  /**
   * Observable.defer postpones building the progress and calling the mediator until subscription,
   * so each subscriber gets its own progress and search.
   */
  override fun searchQuery(query: String, limit: Int, multiProgress: GroupProgress): Observable<List<Hashtag>> =
    Observable.defer { startSearch(this, query, limit, multiProgress) }

  private fun startSearch(
    source: CategorySearchSource,
    query: String,
    limit: Int,
    multiProgress: GroupProgress
  ): Observable<List<Hashtag>> {
    val progress = ExponentialProgress(source.tableName, 1000.0, 500.0)
    return source.mediator.search(query, limit)
      .doOnSubscribe { multiProgress.addChild(progress) }
      .doFinally { progress.complete() }
  }

  @SuppressLint("MissingSuperCall")
  override fun searchTags(query: String, limit: Int, force: Boolean, multiProgress: GroupProgress): Observable<TagList> {
    return searchQuery(query, limit, multiProgress)
      .map { tags -> createResponse(tags) }
  }

  fun interface Mediator {
    fun search(query: String, limit: Int): Observable<List<Hashtag>>
  }
}
