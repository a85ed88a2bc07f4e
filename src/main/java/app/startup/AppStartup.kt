package app.startup

import android.app.Application
import android.content.Context
import app.context.ContextHolder
import app.util.ActivityUtils

/**
 * Holds the app's context from the earliest point of start: the base context once it is attached,
 * then the Application once the initializer runs, which also starts tracking the activity in front.
 */
object AppStartup {
    @JvmStatic
    val contextHolder = ContextHolder()

    @JvmStatic
    fun install(base: Context) {
        contextHolder.setContext(base)
    }

    @JvmStatic
    fun attach(application: Application) {
        contextHolder.setContext(application)
        ActivityUtils.attach(application)
    }
}
