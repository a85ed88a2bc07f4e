package app.util

import android.app.Activity

/** Tells whether an activity can still show something. */
object ActivityUtils {

    /** True for no activity, or one that is finishing or destroyed. */
    @JvmStatic
    fun isActivityGone(activity: Activity?): Boolean =
        activity == null || activity.isFinishing || activity.isDestroyed

    @JvmStatic
    fun isActivityAlive(activity: Activity?): Boolean = !isActivityGone(activity)
}
