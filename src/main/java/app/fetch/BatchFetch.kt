package app.fetch

import app.model.GeneratorRequest
import app.model.Progress.GroupProgress
import app.search.TagSearchBase
import app.tags.words.WordsRepository
import io.reactivex.Observable

/** A FetchTask whose related words come only from the words kept on the device. */
class BatchFetch(
    source: TagSearchBase,
    words: WordsRepository,
    private val request: GeneratorRequest,
    wordCount: Int,
    progress: GroupProgress
) : FetchTask(source, words, request, wordCount, progress) {
    override fun relatedWords(): Observable<List<List<String>>> =
        words.getRelatedOffline(request.queries, wordCount, progress)
}
