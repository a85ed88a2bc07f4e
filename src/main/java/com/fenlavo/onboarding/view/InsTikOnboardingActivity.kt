/*
 * Variant of the gradient onboarding that uses the promo theme and handles destination type 5 by
 * showing a loading fragment with only the footer visible.
 */
package com.fenlavo.onboarding.view

import android.os.Bundle
import app.bridge.CoreAccess
import app.navigation.PageDestination
import app.onboarding.LoadingFragment
import com.sunraylabs.tags_for_promo.R

class InsTikOnboardingActivity : GradientOnboardingActivity() {

    private val themeManager = CoreAccess.getCore().themeManager

    override fun showDestination(request: PageDestination) {
        if (request.actionType == 5) {
            setViewVisibilities(false, false, false, true)
            setContentConstrained(true)
            showFragment(LoadingFragment(), false)
        } else {
            super.showDestination(request)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        // Both theme calls come before super.onCreate, so the theme is set before any view is
        // created.
        setTheme(R.style.AppTheme)
        themeManager.loadPromoTheme(this)
        super.onCreate(bundle)
    }
}
