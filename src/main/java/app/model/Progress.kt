/*
 * Tracks work as a state plus a fraction from 0 to 1, with subclasses that compute the fraction in
 * different ways. start, pause, complete and restartPaused move the state, and repeated
 * computeProgress calls update progress from that state. GroupProgress averages its children,
 * ExponentialProgress advances along a square-root curve on each call, and ComplexProgress polls
 * its children on a timer and publishes the result as a Flow.
 */
package app.model

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlin.math.sqrt

abstract class Progress {
    enum class State {
        UNDEFINED, RUNNING, PAUSED, COMPLETED, CANCELLED, FAILED
    }

    @Volatile
    var state: State = State.UNDEFINED
        protected set

    open fun complete() {
        state = State.COMPLETED
        progress = 1f
    }

    var progress = 0f
        protected set

    abstract fun computeProgress(): Float

    /**
     * Only a running progress can pause; any other state is left as it is.
     */
    open fun pause() {
        if (state == State.RUNNING) {
            state = State.PAUSED
        }
    }

    /**
     * Ends in PAUSED with progress reset to 0.
     */
    open fun restartPaused() {
        start()
        pause()
    }

    open fun start() {
        state = State.RUNNING
        progress = 0f
    }

    open class ValueProgress(private val name: String) : Progress() {
        init {
            state = State.RUNNING
        }

        var value = 0.0
        private var weight = 1.0

        override fun start() {
            super.start()
            value = 0.0
        }

        // Only subclasses provide an actual computation.
        override fun computeProgress(): Float = throw AbstractMethodError()
    }

    open class GroupProgress(private val name: String) : Progress() {
        protected open val children = ArrayList<Progress>()

        override fun complete() {
            super.complete()
            children.clear()
        }

        /**
         * Walks the children from the end backwards so that removing a cancelled child does not
         * skip the next one; children at 0.5 and 1.0 give 0.75. With no children left, progress
         * stays 0, and PAUSED keeps the last value.
         */
        override fun computeProgress(): Float {
            when (state) {
                State.COMPLETED -> {
                    progress = 1f
                }

                State.CANCELLED -> {
                    progress = 0f
                }

                State.PAUSED -> {}
                else -> {
                    progress = 0f
                    var count = 0f
                    var total = 0f
                    for (i in children.indices.reversed()) {
                        val child = children.getOrNull(i) ?: continue
                        if (child.state == State.CANCELLED) {
                            children.remove(child)
                        } else {
                            total += child.computeProgress()
                            count++
                        }
                    }
                    if (count != 0f) {
                        progress = total / count
                    }
                }
            }
            return progress
        }

        override fun start() {
            super.start()
            children.clear()
        }

        fun addChild(progress: Progress) {
            children.add(progress)
        }
    }

    open class RateProgress(name: String, var total: Double, val rate: Double) : ValueProgress(name) {
        init {
            // Starts in CANCELLED when rate or total is not positive.
            if (rate <= 0.0 || total <= 0.0) {
                state = State.CANCELLED
            }
        }
    }

    open class SimpleProgress(name: String, total: Double, rate: Double) : RateProgress(name, total, rate)

    class ComplexProgress(name: String, private var delay: Long) : GroupProgress(name) {
        /**
         * Cold flow: each collection resets the state to RUNNING and progress to 0, then emits
         * progress every delay milliseconds until it reaches 1 or the state leaves RUNNING and
         * PAUSED. While paused, it re-emits the old value. An exception sets FAILED and emits -1.
         */
        private val progressFlow: Flow<Float> =
            flow<Float> {
                state = State.RUNNING
                progress = 0f

                // Poll no faster than every 200 ms.
                if (delay <= 200L) delay = 200L

                emit(progress)
                delay(delay)

                while (progress < 1f && (state == State.RUNNING || state == State.PAUSED)) {
                    if (state != State.PAUSED) {
                        computeProgress()
                    }
                    emit(progress)
                    delay(delay)
                }

                if (state != State.CANCELLED) {
                    state = State.COMPLETED
                }
            }
                .catch {
                    state = State.FAILED
                    progress = -1f
                    emit(progress)
                }.flowOn(Dispatchers.Default)

        /**
         * Rounds to a whole percent, so 0.756 becomes "76%" and a failure's -1 becomes "-100%".
         */
        val percentFlow: Flow<String> = progressFlow.map { java.lang.String.format("%.0f%%", it * 100) }
    }

    open class ExponentialProgress(name: String, total: Double, rate: Double) : SimpleProgress(name, total, rate) {
        private val stiffness = 10.0
        /**
         * Equals sqrt(total / 10), so progress reduces to sqrt(value / total).
         */
        private val coefficient = total / sqrt(stiffness * total)

        /**
         * Each running call adds rate to value. With total 100 and rate 1, the 25th call gives
         * sqrt(25 / 100) = 0.5, and the 100th reaches 1 and marks the progress COMPLETED.
         */
        override fun computeProgress(): Float {
            when (state) {
                State.COMPLETED -> {
                    progress = 1f
                }

                State.CANCELLED -> {
                    progress = 0f
                }

                State.PAUSED -> {}
                else -> {
                    value += rate
                    progress = (coefficient * sqrt(stiffness * value) / total).toFloat()
                    if (progress >= 1f) {
                        progress = 1f
                        state = State.COMPLETED
                    }
                }
            }
            return progress
        }
    }
}
