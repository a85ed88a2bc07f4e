/*
 * Receives each screen's id, with optional result data, as either skipped or completed.
 */
package app.onboarding

import android.os.Bundle

interface OnboardingHost {

    fun onScreenSkipped(screen: Int, data: Bundle?)

    fun onScreenCompleted(screen: Int, data: Bundle?)
}
