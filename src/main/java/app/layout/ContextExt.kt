package app.layout

import android.content.Context

fun Context.isTabletLayout(): Boolean {
    // Read from resources, so the result follows the current configuration.
    return resources.getBoolean(R.bool.tablet_layout)
}
