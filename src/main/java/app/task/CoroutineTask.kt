package app.task

import lc.a0_2
import lc.b1_2
import lc.i_2
import lc.j0_2
import lc.r2_2
import lc.v1_2

abstract class CoroutineTask<DATA>() : Task3<DATA>() {

    /**
     * Name of the task
     */
    private val taskName = "CoroutineTask"

    /**
     * Job of the coroutines started by this task; it is cancelled in [cancel].
     */
    private var job: a0_2 = r2_2.b()

    private val dispatcher: j0_2 = b1_2.b()

    /**
     * Creates the scope used by [doWork] from the dispatcher and the job.
     */
    protected fun createScope() = CloseableCoroutineScope(getDispatcher().j0(getJob()))

    /**
     * @return false to skip [doInBackground] and only call [onFinish]
     */
    protected open fun shouldRunOnMainScope() = true

    protected open fun getDispatcher() = dispatcher

    protected open fun getJob() = job

    override fun getName(): String {
        return taskName
    }

    override fun isCancelable(): Boolean {
        return true
    }

    override fun isRetryable(): Boolean {
        return true
    }

    override fun cancel() {
        // Cancelling the main job will also cancel all the coroutines started in it
        v1_2.a_2.a(getJob(), null, 1, null)
        super.cancel()
    }

    /**
     * This is built during base-class construction, so overrides of getDispatcher and getJob run
     * before subclass fields are initialised.
     */
    private val scope = createScope()

    override fun doWork() {
        i_2.d(scope) {
            // Catch any exception
            try {
                // In that case only onFinish runs, with no result and no error.
                if (!shouldRunOnMainScope()) {
                    i_2.g(b1_2.c().s0()) { onFinish() }
                    return@d
                }

                // A throw from doInBackground is caught below and reported through onError.
                val result = doInBackground()
                // Deliver the result and notify listeners
                i_2.g(b1_2.c().s0()) {
                    // onResult is delivered before onStart.
                    onResult(result)
                    onStart()
                }
            }
            // Notify listeners about the error
            catch (t: Throwable) {
                i_2.g(b1_2.c().s0()) { onError(t) }
            }
        }
    }

    /** The work of this task, run by [doWork] */
    @Throws(Throwable::class)
    protected abstract suspend fun doInBackground(): DATA
}
