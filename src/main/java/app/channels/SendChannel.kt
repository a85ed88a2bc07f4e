/*
 * The sending side of a channel: suspending or immediate send, and close.
 */
package app.channels

interface SendChannel<in E> {

    suspend fun send(element: E)

    fun trySend(element: E): Any

    fun close(cause: Throwable? = null): Boolean
}
