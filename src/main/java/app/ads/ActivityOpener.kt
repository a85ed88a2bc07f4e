/*
 * Starts an activity of the given class, optionally letting an initializer configure its intent
 * first.
 */
package app.ads

import android.app.Activity
import app.layout.LayoutIntents.Initializer

interface ActivityOpener {

    fun <T : Activity> openActivityWithAdResult(clazz: Class<T>, initializer: Initializer? = null)
}
