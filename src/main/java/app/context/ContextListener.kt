/*
 * A one-method callback given the new Context, so a Kotlin lambda can implement it.
 */
package app.context

import android.content.Context

fun interface ContextListener {
    fun onContextChanged(context: Context)
}
