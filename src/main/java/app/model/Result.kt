/*
 * Pairs a request with its TagList or error; getCards returns an empty list when tags or their
 * cards are null.
 */
package app.model

class Result(
    private val request: BaseRequest,
    val tags: TagList?,
    val error: Throwable?
) {
    fun getCards(): List<TagGroup> = tags?.cards ?: ArrayList()
}
