/*
 * Fetches tags from a URL template. applyPrefs decodes the template from prefs.keys, and
 * searchTags puts the query into it, loads a TagList through the mediator and reports two
 * responses to the listener. Until a non-empty template is set, supported is false and searchTags
 * returns an error.
 */
package app.search

import android.annotation.SuppressLint
import app.json.JsonString
import app.model.Prefs
import app.model.Progress.ExponentialProgress
import app.model.Progress.GroupProgress
import app.model.Hashtag
import app.model.TagList
import app.tags.TransferRepository
import io.reactivex.Observable

abstract class UrlTagSearch internal constructor(mediator: CompositeSearchSource.SearchService) :
    TagSearchBase() {
    /**
     * This is used as a format string, and String.format substitutes the query into it.
     */
    protected open lateinit var url: String
    private val fetcher = mediator

    @SuppressLint("MissingSuperCall")
    override fun searchTags(query: String, maxResults: Int, prioritized: Boolean, multiProgress: GroupProgress): Observable<TagList> {
        if (!supported) {
            return Observable.error(createNotInitializedError())
        }
        if (!enabled) {
            return Observable.error(createNotEnabledError())
        }
        val fullPath = url.format(query)
        return Observable.defer {
            val row = ExponentialProgress(query, 8000.0, 500.0)
            fetcher.load(TagList::class.java, fullPath)
                .map {
                    val tags = it.tags ?: mutableListOf()
                    val response = createResponse(tags)
                    // The listener first gets the unscaled tags through acceptAll, then the scaled
                    // copy from toResponse through accept, both under the same sortOrder.
                    listener?.acceptAll(query, response.sortOrder, response)
                    toResponse(tags).also {
                        listener?.accept(query, response.sortOrder, it)
                    }
                }
                .doOnSubscribe { multiProgress.addChild(row) }
                .doFinally { row.complete() }
        }
    }

    override fun applyPrefs(prefs: Prefs) {
        super.applyPrefs(prefs)
        try {
            // A null or empty keys value leaves url unchanged. A decode failure or a null decode
            // result throws before the assignment, is reported, and also leaves url as it was.
            prefs.keys?.let {
                if (it.isNotEmpty()) {
                    url = JsonString(it).decode()!!
                }
            }
        } catch (ex: Throwable) {
            TransferRepository.listener.onError(ex)
        }
    }

    override val supported: Boolean
        get() = ::url.isInitialized && url.isNotEmpty()

    /**
     * Rebuilds each tag with scaleCapped applied to its mediaCount, capped at Long.MAX_VALUE; a
     * null list yields an empty TagList.
     */
    private fun toResponse(related: List<Hashtag>?): TagList {
        val timedItems = mutableListOf<Hashtag>()
        related?.let {
            for (item in it) {
                timedItems.add(
                    Hashtag(item.tag, TransferRepository.analytics.scaleCapped(item.mediaCount, java.lang.Long.MAX_VALUE))
                )
            }
        }
        return createResponse(timedItems)
    }
}
