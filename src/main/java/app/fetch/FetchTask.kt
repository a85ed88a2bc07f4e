package app.fetch

import app.model.GeneratorRequest
import app.model.Progress.GroupProgress
import app.model.TagList
import app.search.TagSearchBase
import app.tags.words.WordsRepository
import io.reactivex.Observable

/**
 * Builds the searches of a generator request: its queries, followed by up to wordCount related
 * words of each (from every word source in preference order), each searched on source.
 */
open class FetchTask(
    private val source: TagSearchBase,
    protected val words: WordsRepository,
    private val request: GeneratorRequest,
    protected val wordCount: Int,
    protected val progress: GroupProgress
) {
    protected open fun relatedWords(): Observable<List<List<String>>> =
        words.getRelatedCombine(request.queries, wordCount, progress)

    fun build(): Observable<List<Observable<TagList>>> =
        relatedWords().map { related ->
            val queries = request.queries + related.flatten()
            source.searchQueries(
                GeneratorRequest(queries, request.pageSize, request.maxTags, request.minLength, request.isShuffled, request.isUnique),
                progress
            )
        }
}
