package app.state2

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.coroutineContext
import lc.v1_2
import lc.z1_2

/**
 * Null is stored as pc.p_2.a and mapped back to null on read, so the stored state is never null.
 */
internal class StateFlowImpl<T>(
    initialState: Any // T | NULL
) : pc.b_2<a0_2>(), p_2<T>, b_2<T>, pc.m_2<T> {

    /**
     * _state is lock-protected: all store operations must lock `synchronized(this)`
     */
    @Volatile
    private var _state: Any? = initialState // T | NULL
    private var d = 0 // serializes updates, value update is in progress when it is odd

    public override var value: T
        @Suppress("UNCHECKED_CAST")
        get() = j[this].let { if (it === pc.p_2.a) null else it } as T
        set(value) { o(null, value ?: pc.p_2.a) }

    /**
     * Returns false only when expectedState is non-null and differs from the current state. Only
     * one caller at a time runs the notify loop; the others just store the value and add 2 to d.
     */
    private fun o(expectedState: Any?, newState: Any?): Boolean {
        var curSequence: Int
        var curSlots: Array<a0_2?>?
        synchronized(this) {
            val oldState = _state
            if (expectedState != null && oldState != expectedState) return false // CAS support
            // Equality, not identity, decides this: setting an equal value changes nothing and
            // notifies no slot.
            if (oldState == newState) return true
            _state = newState
            curSequence = d
            if (curSequence and 1 != 0) { // update is in progress
                d = curSequence + 2 // keep it odd & ask the current updater to retry
                return true
            }
            curSequence++ // make sequence odd (update in progress)
            d = curSequence
            curSlots = l() // read current slots inside of synchronized block
        }
        while (true) {
            // Slots are notified outside the lock, so g() never runs while this monitor is held.
            curSlots?.forEach { it?.g() }
            // check if the value was updated again while we were updating the old one
            synchronized(this) {
                val sequence = d
                // Example: an updater enters with d = 1, and two concurrent sets raise d to 5. 5 ≠
                // 1, so it rereads the slots, notifies again with curSequence = 5, then leaves d =
                // 6.
                if (sequence == curSequence) { // nothing changed, we are done
                    d = curSequence + 1 // make sequence even again
                    return true // done, updated
                }
                // reread everything for the next loop under the lock
                curSlots = l()
                curSequence = sequence
            }
        }
    }

    override suspend fun a(collector: c_2<T>) {
        val slot = f()
        try {
            if (collector is b0_2) collector.a()
            val collectorJob = coroutineContext[v1_2]
            var oldState: Any? = null // previously emitted T!! | NULL (null -- nothing emitted yet)
            // The loop is arranged so that it starts delivering current value without waiting first
            while (true) {
                val newState = _state
                // always check for cancellation
                collectorJob?.let { z1_2.f(it) }
                // Conflate value emissions using equality
                if (oldState == null || oldState != newState) {
                    @Suppress("UNCHECKED_CAST")
                    collector.b((if (newState === pc.p_2.a) null else newState) as T)
                    oldState = newState
                }
                // Note: if waiting is cancelled, then it bails out of this loop and the slot is freed
                if (!slot.h()) slot.e()
            }
        } finally {
            // The slot is released even when the collector throws or is cancelled.
            i(slot)
        }
    }

    public override suspend fun b(value: T) {
        this.value = value
    }

    /**
     * Setting the value cannot fail, so this always returns true.
     */
    public override fun k(value: T): Boolean {
        this.value = value
        return true
    }

    override fun c(
        context: rb.g_2,
        capacity: Int,
        onBufferOverflow: nc.a_2
    ): b_2<T> =
        z_2.d(
            this,
            context,
            capacity,
            onBufferOverflow
        )

    override fun g() = a0_2()
    override fun h(size: Int): Array<a0_2?> = arrayOfNulls(size)

    private companion object {
        // The field name must match "_state" and the field must stay @Volatile, or creating the
        // updater throws.
        private val j = AtomicReferenceFieldUpdater.newUpdater(
            StateFlowImpl::class.java,
            Any::class.java,
            "_state"
        )
    }
}
