package app.task

/**
 * A task whose work is one blocking [call], run off the main thread like the other coroutine
 * tasks.
 */
abstract class Task<DATA> : CoroutineTask<DATA>() {

    @Throws(Throwable::class)
    protected abstract fun call(): DATA

    override suspend fun doInBackground(): DATA = call()
}
