package app.channels

import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.Waiter
import kotlinx.coroutines.internal.Segment

private class ChannelForwarder<E> : Waiter {

    /**
     * Must be assigned before invokeOnCancellation runs, or the lateinit access throws.
     */
    lateinit var channel: CancellableContinuationImpl<ChannelResult<E>>

    // Passes the cancellation hook on to the waiting continuation.
    override fun invokeOnCancellation(handle: Segment<*>, index: Int) {
        channel.invokeOnCancellation(handle, index)
    }
}
