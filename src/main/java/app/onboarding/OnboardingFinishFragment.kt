/*
 * Reuses the paywall as onboarding screen 6 and reports completion where the paywall would finish
 * its activity.
 */
package app.onboarding

import app.ui2.PayWallFragment

class OnboardingFinishFragment : PayWallFragment(), ConsentHost {

    override val screenId: Int = 6

    override fun finishActivity() {
        host?.onScreenCompleted(screenId, null)
    }

    val host: OnboardingHost?
        get() = activity as? OnboardingHost
}
