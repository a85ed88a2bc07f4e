/*
 * Ties the coroutine's end to its channel: normal completion closes the channel, and cancellation
 * closes it with the cause, reporting that cause only when the close fails and it went unhandled.
 */
package app.channels

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.handleCoroutineException

internal class ProducerCoroutine<E>(
    context: CoroutineContext,
    channel: Channel<E>
) : ChannelCoroutine<E>(context, channel, true, active = true), ProducerScope<E> {

    override fun onCancelled(cause: Throwable, handled: Boolean) {
        if (!_channel.close(cause) && !handled)
            handleCoroutineException(context, cause)
    }

    override fun onCompleted(value: Unit) {
        _channel.close()
    }

    override val isActive: Boolean
        get() = super.isActive
}
