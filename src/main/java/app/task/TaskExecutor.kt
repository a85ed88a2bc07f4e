package app.task

/**
 * Starts, cancels and restarts tasks. A task runs its own work off the main thread, so each call
 * returns at once.
 */
class TaskExecutor {

    /** Adds [listener] and starts the task; a task already running is joined, not started again. */
    @JvmOverloads
    fun <T> execute(task: Task3<T>, listener: TaskListener<T>? = null) {
        task.addListener(listener)
        if (!task.isRunning()) task.start()
    }

    /**
     * Detaches [listener]; cancels the task only while it runs and can be cancelled.
     */
    @JvmOverloads
    fun <T> cancel(task: Task3<T>, listener: TaskListener<T>? = null): Boolean {
        task.removeListener(listener)
        if (!task.isRunning() || !task.isCancelable()) return false
        task.cancel()
        return true
    }

    /** Cancels as [cancel] does, then drops all listeners of the task. */
    fun <T> discard(task: Task3<T>, listener: TaskListener<T>?): Boolean {
        val cancelled = cancel(task, listener)
        task.release()
        return cancelled
    }

    /** Runs the task again, unless it is still running or cannot be retried. */
    fun restart(task: Task3<*>): Boolean {
        if (!task.isRetryable() || task.isRunning()) return false
        task.start()
        return true
    }
}
