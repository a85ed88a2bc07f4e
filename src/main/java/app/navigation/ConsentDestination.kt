package app.navigation

import android.os.Bundle
import app.consent3.ConsentActions

/** The consent form (screen type 7); its result is the consent status. */
class ConsentDestination : PageDestination(7, 7) {
    override fun applyTo(consent: ConsentActions, accepted: Boolean, data: Bundle?) {
        applyStatus(consent, accepted, data)
    }
}
