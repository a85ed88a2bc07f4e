package app.task

import androidx.annotation.CallSuper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs [doInBackground] off the main thread and hands its result to [onPostExecute] on the main
 * thread.
 */
abstract class BaseTask<T> {

    protected abstract fun doInBackground(): T

    @CallSuper
    protected open fun onPostExecute(result: T) {
    }

    fun execute() {
        CoroutineScope(Dispatchers.IO).launch {
            val result = doInBackground()
            withContext(Dispatchers.Main) { onPostExecute(result) }
        }
    }
}
