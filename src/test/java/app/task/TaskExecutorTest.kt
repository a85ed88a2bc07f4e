/*
 * Exercises TaskExecutor with CoroutineTask and DisposableBase tasks. It covers how listeners,
 * whether added to the task or passed to execute, hear start, result and error. It checks what
 * cancel and restart return for idle, running and stopped tasks, and shows that a second execute
 * on a running task joins that run instead of starting another. Callbacks arrive through the main
 * looper, so waitFor pumps the Robolectric looper until the expected events are logged.
 */
package app.task

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rx.base.DisposableBase
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class TaskExecutorTest {
    private val executor = TaskExecutor()
    private val events = mutableListOf<String>()

    /**
     * Logs each callback as "name:kind" into the shared events list, so a single list shows how
     * several listeners interleave.
     */
    private fun recorder(name: String) = object : TaskListenerAdapter<Int>() {
        override fun onStart() { events += "$name:start" }
        override fun onResult(result: Int) { events += "$name:result $result" }
        override fun onError(e: Throwable) { events += "$name:error ${e.message}" }
    }

    /**
     * Idles the main looper and sleeps 5 ms per round for up to 5 s, then asserts the condition,
     * so a timeout fails with the task's name.
     */
    private fun waitFor(task: Task3<*>, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("task ${task.name} did not finish", done())
    }

    /**
     * runs counts how often the body actually ran; the optional gate holds the body for up to 5 s
     * so a test can act while the task is still running.
     */
    private class Counting(private val gate: CountDownLatch? = null) : CoroutineTask<Int>() {
        val runs = AtomicInteger()
        override suspend fun doInBackground(): Int {
            gate?.await(5, TimeUnit.SECONDS)
            return runs.incrementAndGet()
        }
    }

    @Test
    fun listenersHearTheResultInTheOrderTheyWereAdded() {
        val task = Counting()
        task.addListener(recorder("a"))
        executor.execute(task, recorder("b"))
        waitFor(task) { events.size == 4 }
        // Both listeners hear the result before either hears start, and in each pair a comes
        // before b.
        assertEquals(listOf("a:result 1", "b:result 1", "a:start", "b:start"), events)
    }

    @Test
    fun aFailureReachesTheListenersAsAnError() {
        val task = object : CoroutineTask<Int>() {
            override suspend fun doInBackground(): Int = throw IllegalStateException("boom")
        }
        executor.execute(task, recorder("a"))
        waitFor(task) { events.isNotEmpty() }
        assertEquals(listOf("a:error boom"), events)
        assertFalse(task.isRunning())
    }

    @Test
    fun cancellingATaskThatIsNotRunningLeavesItRunnable() {
        val task = Counting()
        // cancel returns false for a task that was never started, and the task still runs normally
        // afterwards, producing start and result (two events).
        assertFalse(executor.cancel(task))
        executor.execute(task, recorder("a"))
        waitFor(task) { task.runs.get() == 1 && events.size == 2 }
    }

    @Test
    fun aRunningTaskIsJoinedAndRestartedOnlyOnceItHasStopped() {
        val gate = CountDownLatch(1)
        val task = Counting(gate)
        executor.execute(task, recorder("a"))
        // restart refuses while the gated run is in progress, and the second execute attaches b to
        // that same run, so one run yields four events.
        assertFalse(executor.restart(task))
        executor.execute(task, recorder("b"))
        gate.countDown()
        waitFor(task) { events.size == 4 }
        assertEquals(1, task.runs.get())
        // Once the run has stopped, restart succeeds and runs the body again, so a and b each hear
        // another start and result, bringing the total to 8.
        assertTrue(executor.restart(task))
        waitFor(task) { events.size == 8 }
        assertEquals(2, task.runs.get())
    }

    @Test
    fun restartRunsAStoppedTaskAgainByDefault() {
        val runs = AtomicInteger()
        val task = object : DisposableBase<Unit>() {
            override fun doWork() {
                runs.incrementAndGet()
                onError(IllegalStateException("offline"))
            }
        }
        // doWork ends in an error, and by default restart then runs doWork again; runs is already
        // 2 when restart returns.
        executor.execute(task)
        assertTrue(executor.restart(task))
        assertEquals(2, runs.get())
    }

    @Test
    fun restartLeavesATaskThatCannotBeRetried() {
        val runs = AtomicInteger()
        val task = object : DisposableBase<Unit>() {
            override fun isRetryable() = false
            override fun doWork() { runs.incrementAndGet() }
        }
        executor.execute(task)
        // With isRetryable false, restart returns false and doWork is not called a second time.
        assertFalse(executor.restart(task))
        assertEquals(1, runs.get())
    }
}
