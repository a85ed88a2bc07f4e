package app.ui.bind

import kotlin.jvm.internal.FunctionAdapter
import v0.d_2

internal class FunctionObserver(private val function: () -> Boolean) : d_2.b_2, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun b(): Boolean {
        return function()
    }

    /**
     * Equality follows the wrapped function, so two wrappers of the same lambda are equal and hash
     * alike.
     */
    override fun equals(other: Any?): Boolean {
        return other is d_2.b_2 && other is FunctionAdapter && getFunctionDelegate() == (other as FunctionAdapter).getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
