package app.core

import android.content.Context
import android.util.Log
import app.core2.AndroidResources

/**
 * The app's event log: no analytics service is linked, so events go to the system log under the
 * app's package name.
 */
class AdsConfig(context: Context, @Suppress("UNUSED_PARAMETER") resources: AndroidResources) {

    private val tag = context.packageName.takeLast(23)

    fun setPersonalized(personalized: Boolean) {
        logEvent("Consent", if (personalized) "personalized" else "not personalized")
    }

    fun logEvent(category: String, type: String?) {
        Log.i(tag, "$category: $type")
    }
}
