package app.task

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Base of the tasks: keeps the state and hands every callback on to the listeners, in the order
 * they were added. The notify and on-success names are the forms other tasks call the same
 * callbacks by.
 */
abstract class Task3<DATA> : Task2<DATA> {

    private val listeners = CopyOnWriteArrayList<TaskListener<DATA>>()

    /** 0 idle, 1 running, 2 done, 3 failed, 4 cancelled */
    @Volatile
    override var state = 0
        protected set

    override val name: String
        get() = taskName()

    open fun taskName(): String = javaClass.simpleName

    override fun isCancelable(): Boolean = false

    /** A stopped task may be started again unless it says otherwise. */
    override fun isRetryable(): Boolean = true

    open fun isReady(): Boolean = true

    open fun isCacheable(): Boolean = false

    open fun isAvailable(): Boolean = true

    open fun isUpdateNeeded(): Boolean = true

    override fun start() {
        state = 1
        execute()
    }

    open fun execute() = performTask()

    protected open fun performTask() = doWork()

    protected open fun doWork() {}

    open fun cancel() {
        state = 4
        onCancel()
    }

    /** Drops every listener. */
    open fun release() = listeners.clear()

    override fun addListener(listener: TaskListener<DATA>?) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener)
    }

    override fun removeListener(listener: TaskListener<DATA>?) {
        listeners.remove(listener)
    }

    override fun onStart() = listeners.forEach { it.onStart() }

    override fun onCancel() = listeners.forEach { it.onCancel() }

    override fun onProgress(done: Long, total: Long) = listeners.forEach { it.onProgress(done, total) }

    override fun onResult(result: DATA) {
        state = 2
        listeners.forEach { it.onResult(result) }
    }

    override fun onError(e: Throwable) {
        state = 3
        listeners.forEach { it.onError(e) }
    }

    override fun onFinish() {
        state = 2
        listeners.forEach { it.onFinish() }
    }

    override fun onCompleted() {
        state = 2
        listeners.forEach { it.onCompleted() }
    }

    protected fun notifyStarted() = onStart()

    protected fun notifyNext(data: DATA) = onResult(data)

    protected fun notifyComplete() = onCompleted()

    protected fun notifyError(e: Throwable) = onError(e)

    protected fun onSuccess(data: DATA) = onResult(data)

    protected fun onFinished() = onCompleted()

    protected fun onFailure(e: Throwable) = onError(e)
}
