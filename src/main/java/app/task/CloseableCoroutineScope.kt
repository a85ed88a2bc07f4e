package app.task

import java.io.Closeable
import lc.m0_2
import lc.z1_2

open class CloseableCoroutineScope(
    private val context: rb.g_2
) : Closeable, m0_2 {
    override fun j() = context
    /**
     * close hands the same context that j() returns to z1_2.d.
     */
    override fun close() = z1_2.d(j())
}
