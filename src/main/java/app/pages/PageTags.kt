package app.pages

import android.os.Bundle
import app.consent3.ConsentActions
import app.navigation.PageDestination

/**
 * The loading page that syncs the hashtags (screen type 5), asked for under the given id; its
 * result is kept only when remember is set.
 */
class PageTags(private val remember: Boolean, id: Int) : PageDestination(id, 5) {
    override fun applyTo(consent: ConsentActions, accepted: Boolean, data: Bundle?) {
        if (remember) super.applyTo(consent, accepted, data)
    }
}
