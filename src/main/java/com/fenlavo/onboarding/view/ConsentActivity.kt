/*
 * Consent-only onboarding screen: its step shows the consent form right away instead of requesting
 * consent info, and it registers only the consent destination through requestManager.setup.
 */
package com.fenlavo.onboarding.view

import app.navigation.ConsentDestination
import app.onboarding.ConsentController

class ConsentActivity : OnboardingBaseActivity() {

    override fun setupStep() {
        clearFragments()
        val step = ConsentController(this)
        setCurrentStep(step)
        step.showConsentForm()
    }

    override fun registerRequests() {
        val requests = listOf(ConsentDestination())
        requestManager.setup(this, null, requests)
    }
}
