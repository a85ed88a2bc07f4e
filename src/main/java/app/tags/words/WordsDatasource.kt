/*
 * Guards every load with the supported and enabled checks and tracks it as a child progress of the
 * caller's group. Failures become a reported error and a null result.
 */
package app.tags.words

import app.error.ModuleException
import app.model.Progress
import app.search.BaseTagSource
import app.search.ResultSink
import app.tags.TransferRepository
import app.words.WordCount
import app.words.WordMatcher
import java.util.concurrent.CancellationException

/**
 * Base class for words datasource
 */
abstract class WordsDatasource(protected val util: WordMatcher) : BaseTagSource() {

    var listener: ResultSink<List<WordCount>>? = null

    override fun reset() {
        super.reset()
        listener = null
    }

    suspend fun getWords(query: String, limit: Int, group: Progress.GroupProgress): List<WordCount>? {
        if (!supported) throw createNotInitializedError()
        if (!enabled) throw createNotEnabledError()

        val progress = Progress.ExponentialProgress("re_" + query, 8000.0, 500.0)
        group.addChild(progress)

        val result: List<WordCount>? = try {
            loadWords(query, limit)
        } catch (e: Throwable) {
            // Cancellation still completes the progress, but it is rethrown so the coroutine stops
            // instead of returning null.
            if (e is CancellationException) {
                progress.complete()
                throw e
            }
            // Any other failure is reported and yields no words
            TransferRepository.listener.onError(ModuleException(15, 5, tableName + " - " + e))
            null
        }

        // This line is reached for both a result and a reported failure, so the progress always
        // finishes when the call returns.
        progress.complete()
        return result
    }

    fun cacheWords(query: String, list: List<WordCount>?) {
        // Saving runs only when the source is supported and ready and the list has at least one
        // word. Sources that do not override persistWords ignore it.
        if (supported && ready) {
            if (list != null && !list.isEmpty()) {
                persistWords(query, list)
            }
        }
    }

    protected open fun persistWords(query: String, words: List<WordCount>) = Unit

    abstract suspend fun loadWords(query: String, limit: Int): List<WordCount>?
}
