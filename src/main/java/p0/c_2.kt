package p0

import ac.l_2
import androidx.lifecycle.q0_2
import androidx.lifecycle.s0_2

class c_2 {

    private val a = mutableListOf<f_2<*>>()

    /**
     * Adds the [initializer] for [clazz].
     */
    fun <T : q0_2> a(clazz: hc.b_2<T>, initializer: l_2<a_2, T>) {
        a.add(f_2(zb.a_2.a(clazz), initializer))
    }

    /**
     * The factory gets a snapshot, so later calls to a() do not affect it.
     */
    fun b(): s0_2.b_2 = b_2(*a.toTypedArray())
}
