/*
 * Adapts a fixed coroutine context into a CoroutineScope that is also Closeable; closing cancels
 * the job held in that context.
 */
package app.task

import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

open class CloseableCoroutineScope(
    private val context: CoroutineContext
) : Closeable, CoroutineScope {
    override val coroutineContext get() = context
    /**
     * close cancels the same context that coroutineContext returns.
     */
    override fun close() = coroutineContext.cancel()
}
