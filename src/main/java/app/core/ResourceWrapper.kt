package app.core

import android.content.res.Resources

/**
 * Makes the app's own Resources over the same assets, metrics and configuration as the base ones.
 */
class ResourceWrapper {
    @Suppress("DEPRECATION")
    fun wrap(base: Resources): Resources = Resources(base.assets, base.displayMetrics, base.configuration)
}
