/*
 * Loads and shows the UMP consent form for an activity and reports the outcome under screenId to
 * that activity when it implements OnboardingHost. A load failure or a dismiss with an error
 * reports the screen as skipped, and a clean dismiss reports it as completed. The activity is held
 * weakly, so if it is gone by the time the form is ready, the form is not shown.
 */
package app.consent

import android.app.Activity
import app.onboarding.ConsentHost
import app.onboarding.OnboardingHost
import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import java.lang.ref.WeakReference

@Deprecated("")
class ConsentFormController(activity: Activity) : ConsentHost {
    /**
     * Held weakly, so a pending form callback does not keep the activity reachable.
     */
    private val activityRef: WeakReference<Activity>

    override val screenId: Int = 11

    init {
        activityRef = WeakReference(activity)
    }

    /**
     * The host is the activity itself. This returns null when the activity has been collected or
     * does not implement OnboardingHost.
     */
    fun getListener(): OnboardingHost? {
        val activity = activityRef.get()
        return if (activity is OnboardingHost) activity else null
    }

    fun loadForm() {
        val activity = activityRef.get()
        if (activity == null) {
            val listener = getListener()
            listener?.onScreenSkipped(screenId, null)
            return
        }
        // A successful load goes on to showForm; a failed load is reported as a skipped screen.
        UserMessagingPlatform.loadConsentForm(activity,
                { consentForm -> onFormLoaded(consentForm) },
                { formError -> onFormLoadFailed(formError) })
    }

    private fun onFormLoaded(consentForm: ConsentForm) {
        showForm(activityRef, consentForm)
    }

    private fun onFormLoadFailed(formError: FormError?) {
        val listener = getListener()
        listener?.onScreenSkipped(screenId, null)
    }

    private fun showForm(activityReference: WeakReference<Activity>, consentForm: ConsentForm) {
        // If the activity was collected between load and show, nothing is shown and no listener
        // call is made.
        val activity = activityReference.get() ?: return
        consentForm.show(activity) { formError -> onFormDismissed(formError) }
    }

    /**
     * Any dismiss error counts as skipped. A null error means the form closed normally, and the
     * screen is reported as completed.
     */
    private fun onFormDismissed(formError: FormError?) {
        if (formError != null) {
            val listener = getListener()
            listener?.onScreenSkipped(screenId, null)
        } else {
            val listener = getListener()
            listener?.onScreenCompleted(screenId, null)
        }
    }
}
