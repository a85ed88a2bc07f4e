package app.core2

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs work on one background thread, in the order given.
 */
object AsyncRunner {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun run(runnable: Runnable) {
        executor.execute(runnable)
    }
}
