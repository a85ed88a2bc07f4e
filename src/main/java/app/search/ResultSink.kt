/*
 * Receives per-query, per-chunk result data, singly or all at once.
 */
package app.search

interface ResultSink<T> {
    fun accept(query: String, chunk: String, data: T)
    fun acceptAll(query: String, chunk: String, data: T)
}
