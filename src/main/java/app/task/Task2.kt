package app.task

/**
 * A task that does some work and reports results of type [DATA] to its [TaskListener]s.
 */
interface Task2<DATA> : TaskListener<DATA> {

    /**
     * Tells us if this task can be cancelled.
     */
    fun isCancelable(): Boolean

    /**
     * Short name for this task.
     */
    val name: String

    /**
     * Starts this task.
     */
    fun start()

    /**
     * The current state of this task.
     */
    val state: Int

    /**
     * @return true while [state] is 1
     */
    fun isRunning(): Boolean = state == 1

    /**
     * Adds a new listener to this task.
     */
    fun addListener(listener: TaskListener<DATA>?)

    /**
     * Removes a listener from this task.
     */
    fun removeListener(listener: TaskListener<DATA>?)

    /**
     * @return true if this task can be retried.
     */
    fun isRetryable(): Boolean
}
