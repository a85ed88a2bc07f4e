/*
 * Serves and stores word lists through the injected WordsCache. It is therefore always supported,
 * and its results depend entirely on that cache.
 */
package app.tags.words

import app.words.WordCount
import app.words.WordMatcher

class SnippetDatasource(util: WordMatcher, private val mediator: WordsCache) :
    WordsDatasource(util) {
    override val tableName: String
        get() = "wrd_snippet"

    override val supported: Boolean
        get() = true

    override suspend fun loadWords(query: String, limit: Int): List<WordCount> {
        val result: List<WordCount>? = mediator.findWords(query)
        // A cache miss reported as null becomes an empty list, so this source never returns null.
        return if (result != null) result else emptyList<WordCount>()
    }

    override fun persistWords(query: String, words: List<WordCount>) {
        mediator.saveWords(query, words)
    }

    interface WordsCache {
        fun findWords(query: String): List<WordCount>?

        @Throws(Throwable::class)
        fun saveWords(query: String, words: List<WordCount>)
    }
}
