package app.tasks

import app.consent2.LayoutIds
import app.onboarding.OnboardingFragment

/**
 * Onboarding screen that reports itself completed to its host when continued.
 */
public class RetryingTask : OnboardingFragment(LayoutIds.RETRY_SCREEN) {
    public override fun attach() {
        // Nothing is reported when host is null.
        screenHost?.onScreenCompleted(screenId, null)
    }

    public override val screenId: Int = 2
}
