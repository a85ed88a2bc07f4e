/*
 * Pushes a consent state into the ad layer and the app's ads config. apply sends the EEA and
 * personalization flags to AdManager, then passes personalization through updateAdsConsent, where
 * an app-config switch can force it off, and finally sends the age. onRequest maps request ids and
 * states to log messages, and register notifies the app's listeners after the parent registration.
 */
package app.consent2

import app.ads.AdManager
import app.consent3.ConsentState
import app.consent3.DefaultConsent
import app.core2.ErrorLogger
import app.di.ServiceLocator
import app.request.ConsentRequest
import app.request.DefaultPage
import app.navigation.PageDestination

abstract class BaseConsentSettings : ConsentSettings() {
    /**
     * Each read builds a new one-element list holding a DefaultPage.
     */
    override val backgrounds: List<PageDestination>?
        get() = listOf(DefaultPage())

    override fun apply(settings: ConsentState) {
        val age = settings.age
        val isEea = settings.isEea
        val personalized = settings.isPersonalized

        AdManager.getInstance().setConsent(isEea, personalized)

        updateAdsConsent(personalized)

        // An age of -1 sends nothing to AdManager.
        if (age != -1) {
            AdManager.getInstance().setAge(age)
            log("Age $age")
        }
    }

    override fun onReset(settings: ConsentState) {}

    protected fun updateAdsConsent(personalization: Boolean) {
        val base = ServiceLocator.getApp()

        // The disable switch wins: personalization true with personalization disabled yields false
        // for both the ads config and the callback.
        var consent = personalization
        if (ServiceLocator.getInstance().config.isPersonalizationDisabled()) {
            consent = false
        }

        if (base.settings.isAnalytic()) {
            base.adsConfig.setPersonalized(consent)
        }

        // The callback, when one is set, gets the final value even if the analytic check skipped
        // the ads config update.
        ErrorLogger.getCallback()?.onResult(consent)
    }

    override fun onRequest(request: ConsentRequest) {
        val id = request.getId()
        val state = request.getState()
        when (id) {
            11 -> {
                when {
                    state == 2 -> log("Accept Consent")
                    state == 3 -> log("Decline Consent")
                    state == 4 -> log("Cancel Consent")
                }
            }

            10 -> {
                if (state == 3 || state == 4) log("Cancel Age")
            }

            9 -> {
                if (state == 3 || state == 4) log("Cancel Privacy")
            }
        }
    }

    override fun register() {
        super.register()
        ServiceLocator.getApp().listeners.notifyChanged()
    }

    protected fun log(message: String) {
    }

    override fun migrate(previousSettings: ConsentState): DefaultConsent? {
        return null
    }
}
