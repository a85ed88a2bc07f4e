/*
 * Wraps a Kotlin lambda as an AppBarConfiguration.OnNavigateUpListener. Equality and hashing
 * follow the wrapped lambda, so two wrappers around the same function instance compare equal and
 * share a hash.
 */
package app.ui.bind

import kotlin.jvm.internal.FunctionAdapter
import androidx.navigation.ui.AppBarConfiguration

internal class FunctionObserver(private val function: () -> Boolean) : AppBarConfiguration.OnNavigateUpListener, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun onNavigateUp(): Boolean {
        return function()
    }

    override fun equals(other: Any?): Boolean {
        return other is AppBarConfiguration.OnNavigateUpListener && other is FunctionAdapter && getFunctionDelegate() == (other as FunctionAdapter).getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
