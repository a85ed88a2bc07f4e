/*
 * A counter with limit 3 answers false, false, then true from the third reachLimit call on; reset
 * starts the count over.
 */
package app.core2

import org.junit.Assert.assertEquals
import org.junit.Test

class ThresholdCounterTest {

    @Test
    fun reportsFromTheThresholdOnAndAgainAfterReset() {
        val counter = ThresholdCounter(3)
        assertEquals(listOf(false, false, true, true), List(4) { counter.reachLimit() })
        counter.reset()
        assertEquals(false, counter.limitReached())
        assertEquals(false, counter.reachLimit())
    }
}
