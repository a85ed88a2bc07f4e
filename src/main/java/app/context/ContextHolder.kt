/*
 * Keeps one current Context and pushes it to listeners: setContext stores it and notifies each
 * listener, and addListener first replays any stored context to the new listener.
 */
package app.context

import android.content.Context
import java.util.concurrent.CopyOnWriteArraySet

class ContextHolder {
    private val listeners: MutableSet<ContextListener> = CopyOnWriteArraySet()

    @Volatile
    private var context: Context? = null
    fun addListener(listener: ContextListener) {
        context?.let { listener.onContextChanged(it) }
        listeners.add(listener)
    }

    /**
     * Listeners are not told when the context is cleared.
     */
    fun clearContext() {
        context = null
    }

    fun setContext(context: Context) {
        this.context = context
        for (listener in listeners) {
            listener.onContextChanged(context)
        }
    }
}
