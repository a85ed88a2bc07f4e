/*
 * Request for top cards built from a name, limit, sort direction and chunk ranges, passing limit
 * and ascending to BaseRequest with isUnique false.
 */
package app.model

open class TopsRequest(
    val cardsName: String,
    open val limit: Int,
    open val ascending: Boolean,
    val chunks: List<Chunk>
) : BaseRequest(limit, ascending, false) {

    /**
     * Equality and hash use only limit and ascending, so requests that differ only in cardsName or
     * chunks compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as TopsRequest
        return limit == other.limit && ascending == other.ascending
    }

    override fun hashCode(): Int = limit * 31 + ascending.hashCode()
}
