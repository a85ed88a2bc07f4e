package app.consent2

import android.content.ComponentName
import app.consent3.ConsentItem
import app.consent3.ConsentState
import app.consent3.DefaultConsent
import app.consent3.DrawableId
import app.request.ConsentRequest

/**
 * What an app's consent settings decide: the age choices, the results of the onboarding pages
 * and where the onboarding goes when it ends.
 */
interface ConsentHandler {
    val consentItems: List<ConsentItem>?
    val minCount: Int
    val maxCount: Int
    val initialValue: Int
    val options: List<String>

    /** Images of the onboarding pager; null leaves the pager empty. */
    val extraItems: List<DrawableId>?
        get() = null

    fun onRequest(request: ConsentRequest)

    fun apply(settings: ConsentState)

    fun onReset(settings: ConsentState)

    fun migrate(previousSettings: ConsentState): DefaultConsent?

    fun register() {
    }

    /**
     * Called when the onboarding has no request left, with the activity that started it for a
     * result (null when it was launched directly). True ends the onboarding with RESULT_OK.
     */
    fun isComponent(name: ComponentName?): Boolean = name != null
}
