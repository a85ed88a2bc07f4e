package app.model

/**
 * Holds the count, sort and refresh flags that subclasses such as TopsRequest pass in, and the
 * queries of a generator request (none here).
 */
open class BaseRequest(
    open val minLength: Int,
    open val isShuffled: Boolean,
    open val isUnique: Boolean
) {
    open val queries: List<String> = emptyList()
}
