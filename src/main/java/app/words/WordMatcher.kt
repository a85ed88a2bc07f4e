package app.words

import java.util.Locale

/** Which words are looked up, which found words go with a query, and the best of them. */
class WordMatcher {

    /** A word of two or more characters with a letter in it. */
    fun isSearchable(word: String?): Boolean =
        word != null && word.trim().length >= 2 && word.any { it.isLetter() }

    /** A found word goes with the query when it holds it, ignoring case, and is not the query. */
    fun matches(query: String, word: String): Boolean {
        val q = query.trim().lowercase(Locale.getDefault())
        val w = word.trim().lowercase(Locale.getDefault())
        return q.isNotEmpty() && w != q && w.contains(q)
    }

    /** The names of the [max] most frequent words, most frequent first. */
    fun topWords(max: Int, words: List<WordCount>?): List<String> =
        words.orEmpty().sortedByDescending { it.count }.take(max).map { it.name }
}
