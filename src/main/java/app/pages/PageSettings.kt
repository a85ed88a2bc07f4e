package app.pages

import android.os.Bundle
import app.consent3.ConsentActions
import app.navigation.PageDestination

/**
 * The age selection with the privacy and terms links (id and screen type 4): continuing with an
 * age keeps the age and accepts the terms.
 */
class PageSettings : PageDestination(4, 4) {
    override fun applyTo(consent: ConsentActions, accepted: Boolean, data: Bundle?) {
        // The age screen sends the age under key "1".
        if (data != null && data.containsKey("1")) {
            consent.age = data.getInt("1")
            consent.isTermsOfUseAccepted = accepted
        }
    }
}
