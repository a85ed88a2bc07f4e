package app.navigation

import android.os.Bundle
import app.consent2.ConsentManager
import app.consent3.ConsentActions
import app.consent3.ConsentStatus
import app.request.ConsentRequest

/**
 * One onboarding request: the consent id it asks for and the screen type that shows it. The
 * screen's result (complete, skip or back) is written into the stored consent and handed to the
 * RequestManager that shows it.
 */
abstract class PageDestination(private val requestId: Int, val actionType: Int) : ConsentRequest {
    private var state = 1
    private var data: Bundle? = null
    internal var manager: RequestManager? = null

    override fun getId(): Int = requestId

    override fun getState(): Int = state

    /** The consent provider's name for a consent page; null elsewhere. */
    open fun getCode(): String? = null

    fun withBundle(bundle: Bundle?): PageDestination {
        data = bundle
        return this
    }

    fun complete() = finish(2)

    fun skip() = finish(3)

    fun back() = finish(4)

    private fun finish(state: Int) {
        // A request that no manager shows, or no longer shows, takes no result.
        val manager = manager?.takeIf { it.getCurrent() === this } ?: return
        this.state = state
        if (state != 4) applyTo(ConsentManager.consentInfo, state == 2, data)
        manager.onResult(this)
    }

    /** By default the page's own id is kept as granted or declined. */
    protected open fun applyTo(consent: ConsentActions, accepted: Boolean, data: Bundle?) {
        consent.setConsent(requestId, accepted)
    }

    /**
     * For the consent pages: the status the screen sent, or without one, personalized when
     * accepted and non-personalized when declined.
     */
    protected fun applyStatus(consent: ConsentActions, accepted: Boolean, data: Bundle?) {
        val key = ConsentStatus::class.java.name
        consent.consentStatus = if (data != null && data.containsKey(key)) {
            ConsentStatus.values()[data.getInt(key)]
        } else if (accepted) {
            ConsentStatus.PERSONALIZED
        } else {
            ConsentStatus.NON_PERSONALIZED_EEA
        }
    }
}
