/*
 * The receiving side of a channel: suspending or immediate receive, iteration, and cancellation
 * with an optional cause.
 */
package app.channels

import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.ChannelIterator

interface ReceiveChannel<E> {

    suspend fun receive(): E

    fun iterator(): ChannelIterator<E>

    fun tryReceive(): Any?

    fun cancel(cause: CancellationException?)
}
