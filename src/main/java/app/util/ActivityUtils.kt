package app.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Tracks the activity in front once [attach] has run, and tells whether an activity can still be
 * used for views and dialogs.
 */
object ActivityUtils : Application.ActivityLifecycleCallbacks {

    private var current: WeakReference<Activity>? = null

    /** The last created or resumed activity that is not destroyed yet, or null. */
    @JvmStatic
    val currentActivity: Activity?
        get() = current?.get()

    @JvmStatic
    fun attach(application: Application) {
        application.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
    }

    /** False for null and for an activity that is finishing or destroyed. */
    @JvmStatic
    fun isAlive(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed

    @JvmStatic
    fun isDead(activity: Activity?): Boolean = !isAlive(activity)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        current = WeakReference(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (current?.get() === activity) current = null
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
