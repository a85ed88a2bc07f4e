/*
 * Reads the tablet_layout boolean resource as resolved for the current configuration.
 */
package app.layout

import android.content.Context
import com.sunraylabs.tags_for_promo.R

fun Context.isTabletLayout(): Boolean {
    return resources.getBoolean(R.bool.tablet_layout)
}
