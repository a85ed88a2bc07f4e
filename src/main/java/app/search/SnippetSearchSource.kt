/*
 * Answers tag searches from a local ResultStore keyed by query string, and saves results that come
 * from other sources into that store in the background. searchTags checks support and the enabled
 * flag, then looks up the stored response on the io scheduler. A missing response becomes an empty
 * TagList, and the result is stamped with this source's table name. Chunk searches reuse that path
 * with the chunk key, while query and range searches always fail as not applicable.
 * storeOrFallback skips responses that carry this source's stamp, so results served from the store
 * are not written back into it.
 */
package app.search

import android.annotation.SuppressLint
import app.model.Chunk
import app.model.Hashtag
import app.model.Progress
import app.model.TagList
import app.task.CoroutineTask
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

open class SnippetSearchSource(private val mediator: ResultStore) : TagSearchBase() {

    private fun fetchSnippet(query: String, multiProgress: Progress.GroupProgress):
        Observable<TagList>
    {
        // The lookup is synchronous, so the child progress is completed as soon as the response is
        // read.
        val progress = Progress.ExponentialProgress(query, 1000.0, 500.0)
        multiProgress.addChild(progress)
        var result = mediator.getResponse(query)
        if (result == null) {
            result = TagList()
        }
        // This stamp lets storeOrFallback recognise results that came from this source.
        result.sortOrder = tableName
        progress.complete()
        return Observable.just(result)
    }

    @SuppressLint("MissingSuperCall")
    override fun searchTags(query: String, count: Int, recursive: Boolean, multiProgress: Progress.GroupProgress):
        Observable<TagList>
    {
        // The not-initialized error is checked before the not-enabled error.
        if (!supported) {
            return Observable.error(createNotInitializedError())
        } else if (!enabled) {
            return Observable.error(createNotEnabledError())
        }
        return Observable.defer {
            fetchSnippet(query, multiProgress)
        }.subscribeOn(Schedulers.io())
    }

    @SuppressLint("MissingSuperCall")
    override fun searchChunk(chunk: Chunk, count: Int, multiProgress: Progress.GroupProgress):
        Observable<TagList>
    {
        // The chunk's key acts as the query string, and searches are not recursive.
        return searchTags(chunk.toKey(), count, false, multiProgress)
    }

    override fun searchQuery(query: String, count: Int, multiProgress: Progress.GroupProgress):
            Observable<List<Hashtag>>
    {
        return Observable.error(createNotApplicableError())
    }

    override fun searchChunkRange(
        chunk: Chunk,
        count: Int,
        multiProgress: Progress.GroupProgress
    ): Observable<List<Hashtag>> =
        Observable.error(createNotApplicableError())

    override fun storeResponse(query: String, result: TagList?) {
        // Nothing is stored unless the source is supported and ready, and a null result is
        // ignored.
        if (supported && ready && result != null) {
            storeOrFallback(query, result)
        }
    }

    override fun storeOrFallback(query: String, response: TagList) {
        // Results that came from this source are not stored again
        if (!response.isEmpty() && response.sortOrder != tableName) {
            val tags = response.activeTags

            // The store call runs off the caller's thread because storeResults is declared able to
            // throw.
            object : CoroutineTask<Unit>() {
                override suspend fun doInBackground() {
                    mediator.storeResults(query, tags)
                }
            }.execute()
        }
    }

    /**
     * Found tags need no handling here.
     */
    override fun onTagsFound(query: String, tags: List<Hashtag>?) { }

    override fun reset() {
        super.reset()
    }

    override val supported: Boolean
        get() = true

    override val tableName: String
        get() = "snippet"

    /**
     * Backing storage that returns the saved TagList for a query and saves new tag lists under a
     * query.
     */
    interface ResultStore {
        fun getResponse(query: String): TagList?
        @Throws(Throwable::class)
        fun storeResults(query: String, tags: List<Hashtag>): TagList?
    }
}
