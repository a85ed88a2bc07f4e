package p0

import ac.l_2
import androidx.lifecycle.q0_2

/**
 * Pairs a model class with the function that creates it from [a_2] extras.
 */
class f_2<out T : q0_2>(
    val clazz: Class<@UnsafeVariance T>,
    val initializer: l_2<a_2, T>
)
