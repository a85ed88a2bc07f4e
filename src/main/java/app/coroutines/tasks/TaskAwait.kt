/*
 * Suspends a coroutine until a Play services Task finishes. It returns the task's result, rethrows
 * its exception, or turns a cancelled task into a CancellationException. A task that has already
 * finished is answered at once; otherwise a completion listener resumes the coroutine.
 */
package app.coroutines.tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

private suspend fun <T> Task<T>.awaitImpl(cancellationTokenSource: CancellationTokenSource?): T {
    // fast path
    if (isComplete) {
        val e = exception
        return if (e == null) {
            if (isCanceled) {
                throw CancellationException("Task $this was cancelled normally.")
            } else {
                result
            }
        } else {
            throw e
        }
    }

    // The executor runs the listener inline on whichever thread completes the task. A cancelled
    // task cancels the continuation instead of resuming it with a result.
    return suspendCancellableCoroutine { cont ->
        addOnCompleteListener(Executor(Runnable::run), {
            val e = it.exception
            if (e == null) {
                if (it.isCanceled) cont.cancel(null) else cont.resume(it.result)
            } else {
                cont.resumeWithException(e)
            }
        })
        // When a token source is given, cancelling the waiting coroutine also cancels that source.
        if (cancellationTokenSource != null) cont.invokeOnCancellation { cancellationTokenSource.cancel() }
    }
}

suspend fun <T> Task<T>.await(): T = awaitImpl(null)
