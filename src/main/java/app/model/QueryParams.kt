/*
 * A read-only contract for a query list, a start offset and a result cap.
 */
package app.model

interface QueryParams {
    val queries: List<String>
    val offset: Int
    val maxResults: Int
}
