package app.task

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class CoroutineTask<DATA>() : Task3<DATA>() {

    /**
     * Name of the task
     */
    private val taskName = "CoroutineTask"

    /**
     * Job of the coroutines started by this task; it is cancelled in [cancel].
     */
    private var job: CompletableJob = SupervisorJob()

    private val dispatcher: CoroutineDispatcher = Dispatchers.IO

    /**
     * Creates the scope used by [doWork] from the dispatcher and the job.
     */
    protected fun createScope() = CloseableCoroutineScope(getDispatcher() + getJob())

    /**
     * @return false to skip [doInBackground] and only call [onFinish]
     */
    protected open fun shouldRunOnMainScope() = true

    protected open fun getDispatcher() = dispatcher

    protected open fun getJob() = job

    override val name: String
        get() = taskName

    override fun isCancelable(): Boolean {
        return true
    }

    override fun isRetryable(): Boolean {
        return true
    }

    override fun cancel() {
        // Cancelling the main job will also cancel all the coroutines started in it
        getJob().cancel()
        super.cancel()
    }

    /**
     * This is built during base-class construction, so overrides of getDispatcher and getJob run
     * before subclass fields are initialised.
     */
    private val scope = createScope()

    override fun doWork() {
        scope.launch {
            // Catch any exception
            try {
                // In that case only onFinish runs, with no result and no error.
                if (!shouldRunOnMainScope()) {
                    withContext(Dispatchers.Main.immediate) { onFinish() }
                    return@launch
                }

                // A throw from doInBackground is caught below and reported through onError.
                val result = doInBackground()
                // Deliver the result and notify listeners
                withContext(Dispatchers.Main.immediate) {
                    // onResult is delivered before onStart.
                    onResult(result)
                    onStart()
                }
            }
            // Notify listeners about the error
            catch (t: Throwable) {
                withContext(Dispatchers.Main.immediate) { onError(t) }
            }
        }
    }

    /** The work of this task, run by [doWork] */
    @Throws(Throwable::class)
    protected abstract suspend fun doInBackground(): DATA
}
