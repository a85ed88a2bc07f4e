package p0

import androidx.lifecycle.q0_2
import androidx.lifecycle.s0_2

class b_2(
    private vararg val initializers: f_2<*>
) : s0_2.b_2 {

    override fun <T : q0_2> b(modelClass: Class<T>, extras: a_2): T {
        var viewModel: q0_2? = null
        // The loop does not stop at the first match, so the last matching initializer wins. A
        // result that is not q0_2 resets the match to null.
        for (initializer in initializers) {
            if (initializer.clazz == modelClass) {
                val result = initializer.initializer.invoke(extras)
                viewModel = if (result is q0_2) result else null
            }
        }
        // Throws IllegalArgumentException when no initializer produced a model.
        require(viewModel != null) {
            "No initializer set for given class ${modelClass.name}"
        }

        @Suppress("UNCHECKED_CAST")
        return viewModel as T
    }
}
