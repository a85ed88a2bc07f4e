/*
 * Creates StateFlowImpl instances, exposes two marker objects, and decides when a flow needs no
 * wrapping for a context, capacity and overflow setting.
 */
package app.state2

import qc.h0_2

object z_2 {
    private val NONE = h0_2("NONE")
    private val PENDING = h0_2("PENDING")

    /**
     * A null value becomes the pc.p_2.a marker, so the initial state is never null.
     */
    public fun <T> a(value: T): p_2<T> =
        StateFlowImpl(value ?: pc.p_2.a)

    fun b(): h0_2 = NONE

    fun c(): h0_2 = PENDING

    fun <T> d(
        flow: x_2<out T>,
        context: rb.g_2,
        capacity: Int,
        onBufferOverflow: nc.a_2
    ): b_2<T> {
        // with these settings the flow is returned unchanged
        if (capacity in 0..1 || capacity == -2) {
            // Capacity 1 with any other overflow mode still goes to v_2.e.
            if (onBufferOverflow == nc.a_2.DROP_OLDEST) {
                @Suppress("UNCHECKED_CAST")
                return flow as b_2<T>
            }
        }

        return v_2.e(
            flow,
            context,
            capacity,
            onBufferOverflow
        )
    }
}
