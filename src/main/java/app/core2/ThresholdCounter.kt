/*
 * Counts events toward a threshold with an AtomicInteger, and reachLimit stops incrementing once
 * the threshold is reached.
 */
package app.core2

import java.util.concurrent.atomic.AtomicInteger

open class ThresholdCounter(private val threshold: Int) {
    private val count = AtomicInteger()

    /**
     * With a threshold of 3, successive calls return false, false, true, then true again without
     * further increments.
     */
    fun reachLimit(): Boolean {
        val limitReached = limitReached()
        return if (limitReached) {
            true
        } else increaseAndCheck()
    }

    fun increaseAndCheck(): Boolean {
        return count.incrementAndGet() >= threshold
    }

    fun limitReached(): Boolean {
        return count.get() >= threshold
    }

    fun reset() {
        count.set(0)
    }
}
