package app.task

/**
 * This contains all the events that will be invoked from the [Task2].
 */
interface TaskListener<T> : ProgressListener {

    /**
     * Every callback has an empty default, so implementers override only what they need.
     */
    fun onStart() {
    }

    /**
     * Called when this task is cancelled
     */
    fun onCancel() {
    }

    fun onFinish() {
    }

    /**
     * Called when this task finished with an exception.
     */
    fun onError(e: Throwable) {
    }

    fun onCompleted() {
    }

    /**
     * Called when this task has finished and returned a result.
     * @param result return data
     */
    fun onResult(result: T) {
    }

    /**
     * Called to update the progress of this task (if defined and if available).
     */
    override fun onProgress(done: Long, total: Long) {
    }
}
