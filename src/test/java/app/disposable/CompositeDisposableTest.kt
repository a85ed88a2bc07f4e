/*
 * Checks the disposable container's life cycle. clear disposes the members but keeps accepting new
 * ones. dispose closes the container, so anything added later is disposed at once and add returns
 * false. Disposal goes on past a member that throws, and that error is rethrown once the others
 * are disposed. removeAndDispose acts only on members.
 */
package app.disposable

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CompositeDisposableTest {
    /**
     * A disposable that just records whether dispose was called.
     */
    private class Flag : Disposable {
        var disposed = false
        override fun dispose() { disposed = true }
        override fun isDisposed() = disposed
    }

    @Test
    fun clearDisposesTheContentsButKeepsTheContainerOpen() {
        val set = CompositeDisposable()
        val first = Flag()
        set.add(first)
        set.clear()
        assertTrue(first.disposed)
        val second = Flag()
        assertTrue(set.add(second))
        assertFalse(second.disposed)
    }

    @Test
    fun whatIsAddedAfterDisposeIsDisposedAtOnce() {
        val set = CompositeDisposable()
        set.dispose()
        val late = Flag()
        assertFalse(set.add(late))
        assertTrue(late.disposed)
    }

    @Test
    fun everyMemberIsDisposedEvenWhenOneThrows() {
        val set = CompositeDisposable()
        set.add(object : Disposable {
            override fun dispose() = throw IllegalStateException("first")
            override fun isDisposed() = false
        })
        val other = Flag()
        set.add(other)
        // runCatching holds the rethrown error so the test can still check that the second member
        // was disposed.
        val error = runCatching { set.dispose() }.exceptionOrNull()
        assertEquals("first", error?.message)
        assertTrue(other.disposed)
    }

    @Test
    fun removeAndDisposeTouchesOnlyAMember() {
        val set = CompositeDisposable()
        val stranger = Flag()
        // A disposable that was never added is left alone, and the call returns false.
        assertFalse(set.removeAndDispose(stranger))
        assertFalse(stranger.disposed)
        val member = Flag()
        set.add(member)
        assertTrue(set.removeAndDispose(member))
        assertTrue(member.disposed)
    }
}
