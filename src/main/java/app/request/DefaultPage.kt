package app.request

import android.os.Bundle
import app.consent2.ConsentManager
import app.consent3.ConsentActions
import app.navigation.PageDestination

/**
 * The consent request every app has (id and screen type 11): the screen follows the consent
 * provider's name, and its result is the consent status.
 */
class DefaultPage : PageDestination(11, 11) {
    override fun getCode(): String? = ConsentManager.getSettings().consentConfig.providerName()

    override fun applyTo(consent: ConsentActions, accepted: Boolean, data: Bundle?) {
        applyStatus(consent, accepted, data)
    }
}
