/*
 * Search request whose equality and hash depend only on a normalized query, not on strictness,
 * limit or sorting.
 */
package app.model

import java.util.Locale

open class SearchRequest(query: String, val isStrict: Boolean, val limit: Int, val isSorted: Boolean) :
    BaseRequest(limit, isSorted, false) {
    /**
     * Lowercased with Locale.ROOT and stripped of every #, so "#Kotlin" becomes "kotlin".
     */
    var query = query.lowercase(Locale.ROOT).replace("#", "")
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SearchRequest

        if (query != other.query) return false

        return true
    }

    override fun hashCode(): Int {
        return query.hashCode()
    }
}
