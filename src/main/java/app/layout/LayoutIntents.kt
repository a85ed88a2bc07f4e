package app.layout

import android.content.Intent

object LayoutIntents {

    /**
     * Fills in the Intent of an activity before it is launched.
     */
    fun interface Initializer {
        fun configure(intent: Intent)
    }
}
