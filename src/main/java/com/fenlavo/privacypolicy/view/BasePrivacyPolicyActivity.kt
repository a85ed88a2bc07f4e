package com.fenlavo.privacypolicy.view

import app.pages.PageSettings
import com.fenlavo.onboarding.view.OnboardingBaseActivity

/**
 * The privacy policy with the age: one page showing the policy and terms links over the age
 * selection; continuing with an age accepts them.
 */
abstract class BasePrivacyPolicyActivity : OnboardingBaseActivity() {
    override fun registerRequests() {
        requestManager.setup(this, null, listOf(PageSettings()))
    }
}
