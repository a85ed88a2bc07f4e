/*
 * Supplies a thread-local random source and attaches suppressed exceptions through a Throwable
 * method found by reflection. The lookup runs once, when the nested holder is first used.
 */
package app.util.errors

import app.random.RandomSource
import app.random.ThreadLocalRandomSource
import java.lang.reflect.Method

open class SuppressionHelper {

    open fun defaultRandom(): RandomSource {
        return ThreadLocalRandomSource()
    }

    // Uses reflection so it works where Throwable.addSuppressed is unavailable
    open fun addSuppressed(
        cause: Throwable,
        exception: Throwable
    ) {
        // If the lookup found no matching method, nothing is invoked and the exception is not
        // attached.
        Reflect.addSuppressedMethod?.invoke(cause, exception)
    }

    private object Reflect {
        val addSuppressedMethod: Method?
        val getSuppressedMethod: Method?

        init {
            val methods: Array<Method> = Throwable::class.java.methods
            // Only an addSuppressed overload whose single parameter is exactly Throwable is
            // accepted.
            addSuppressedMethod = methods.find { method ->
                (method.name == "addSuppressed" &&
                        method.parameterTypes.single() == Throwable::class.java)
            }
            getSuppressedMethod = methods.find { method ->
                method.name == "getSuppressed"
            }

        }
    }
}
