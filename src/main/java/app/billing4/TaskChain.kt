/*
 * Forwards listener, start, cancel and discard calls to one SyncTask set through setMainTask, or
 * to the executor for that task; before a task is set, each call does nothing and cancel and
 * discard return false.
 */
package app.billing4

import app.task.TaskExecutor
import app.task.TaskListener

class TaskChain (private val executor: TaskExecutor) {
    private var mainTask: SyncTask? = null

    /**
     * Listeners added before setMainTask are dropped, not queued.
     */
    fun addListener(event: TaskListener<SyncTask.SyncResponse>): TaskChain {
        mainTask?.addListener(event)
        return this
    }

    fun cancelTask(): Boolean {
         return mainTask?.let { executor.cancel(it, null) } ?: false
    }

    fun startTask() {
        mainTask?.run {
            notifyPurchasesUpdated()
        }
    }

    fun discardTask(): Boolean {
        return mainTask?.let { executor.discard(it, null) } ?: false
    }

    fun removeListener(event: TaskListener<SyncTask.SyncResponse>) {
        mainTask?.removeListener(event)
    }

    fun setMainTask(task: SyncTask) {
        mainTask = task
    }
}
