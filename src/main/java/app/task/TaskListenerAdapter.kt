/*
 * Implements all seven TaskListener callbacks with empty bodies; subclasses override only the
 * events they need.
 */
package app.task

open class TaskListenerAdapter<T> : TaskListener<T> {
    override fun onProgress(done: Long, total: Long) {}
    override fun onCancel() {}
    override fun onStart() {}
    override fun onFinish() {}
    override fun onError(e: Throwable) {}
    override fun onCompleted() {}
    override fun onResult(result: T) {}
}
