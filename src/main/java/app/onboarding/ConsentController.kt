package app.onboarding

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import app.consent2.ConsentManager
import app.consent3.ConsentType.ConsentStatus
import app.consent3.TcfConsentManager
import app.consent3.isPersonalizedStatus
import app.consent3.isUnknownStatus
import app.core2.AppCharsets
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import java.lang.ref.WeakReference

class ConsentController(activity: Activity) : ConsentHost {

    override val screenId: Int = 7

    /**
     * Held weakly so this controller does not keep the activity alive.
     */
    private val activityRef = WeakReference(activity)
    /**
     * NONE mode has no locking, so first access must come from a single thread.
     */
    private val consentInfoLazy = lazy(LazyThreadSafetyMode.NONE) {
        UserMessagingPlatform.getConsentInformation(activityRef.get())
    }

    val host: OnboardingHost?
        get() = activityRef.get() as? OnboardingHost

    private val consentInformation: ConsentInformation
        get() = consentInfoLazy.value

    private fun buildRequestParameters(context: Context): ConsentRequestParameters {
        val builder = ConsentRequestParameters.Builder()
        val consent = ConsentManager.settings.consentType
        val geography = consent.debugGeography
        // Zero means no debug geography, so no debug settings are applied.
        if (geography != 0) {
            val hashedId = consent.testDeviceId

            val debugSettings = ConsentDebugSettings.Builder(context)
                .setDebugGeography(geography)
                .setForceTesting(true)
                .addTestDeviceHashedId(hashedId)
                .build()
            builder.setConsentDebugSettings(debugSettings)
        }
        // Non-personalized users are tagged as under the age of consent.
        builder.setTagForUnderAgeOfConsent(isNonPersonalized)
        return builder.build()
    }

    /**
     * REQUIRED means no decision yet. Any other non-UNKNOWN status counts as decided, and the
     * stored preference picks the variant.
     */
    private fun resolveConsentStatus(information: ConsentInformation): ConsentStatus {
        return when (information.consentStatus) {
            ConsentInformation.ConsentStatus.UNKNOWN -> ConsentStatus.UNKNOWN
            ConsentInformation.ConsentStatus.REQUIRED -> ConsentStatus.UNKNOWN_EEA
            else -> if (isNonPersonalized) {
                ConsentStatus.NON_PERSONALIZED_EEA
            } else {
                ConsentStatus.PERSONALIZED_EEA
            }
        }
    }

    private fun handleFormResult(e: FormError?) {
        // On error the screen is skipped rather than completed, with a status derived from what is
        // already stored.
        if (e != null) {
            var status = ConsentManager.consentInfo.status
            status =
                if (isUnknownStatus(status)) {
                    resolveConsentStatus(consentInformation)
                } else if (!isPersonalizedStatus(status)) {
                    ConsentStatus.PERSONALIZED_TEMP
                } else {
                    status
                }
            val data = Bundle()
            // The status travels as its ordinal, so reordering ConsentStatus changes what
            // receivers read.
            data.putInt(ConsentStatus::class.java.name, status.ordinal)
            // Error details go under key "-1", e.g. "code:2, msg:<message>".
            data.putString(
                "-1",
                "code:" + e.errorCode + ", msg:" + e.message
            )
            host?.onScreenSkipped(screenId, data)
            // The host has already been told; only the toast is dropped if the activity is gone.
            Toast.makeText(activityRef.get() ?: return, e.message, Toast.LENGTH_SHORT).show()
        } else {
            val status = resolveConsentStatus(consentInformation)
            val data = Bundle()
            data.putInt(ConsentStatus::class.java.name, status.ordinal)
            host?.onScreenCompleted(screenId, data)
        }
    }

    /**
     * Checked at runtime, so builds without UMP fall back to a default status.
     */
    private fun isUmpAvailable(): Boolean =
        AppCharsets.getInstance().resources.isClassAvailable("com.google.android.ump.UserMessagingPlatform")

    private val isNonPersonalized: Boolean
        get() = ConsentManager.consentInfo.isNonPersonalized

    fun showConsentForm() {
        if (!isUmpAvailable()) {
            reportDefaultConsent()
            return
        }
        // clear stored TCF data before loading the form
        val tcfConsentManager = TcfConsentManager()
        tcfConsentManager.clearTcString()

        // If the activity was collected, this returns without any host callback.
        val activity = activityRef.get() ?: return
        UserMessagingPlatform.loadConsentForm(
            activity,
            { form -> form.show(activity) { result -> handleFormResult(result) } },
            { formError -> handleFormResult(formError) }
        )
    }

    fun requestConsentInfo() {
        if (!isUmpAvailable()) {
            reportDefaultConsent()
            return
        }
        val activity = activityRef.get() ?: return
        // Parameters and consent information use the application context; the activity is still
        // needed to show the form.
        val parameters = buildRequestParameters(activity.applicationContext)
        val consentInformation =
            UserMessagingPlatform.getConsentInformation(activity.applicationContext)
        consentInformation.requestConsentInfoUpdate(
            activity, parameters,
            { UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { result -> handleFormResult(result) } },
            { formError -> handleFormResult(formError) }
        )
    }

    /**
     * Without UMP no form is shown: completion is reported with a status picked by the stored
     * preference.
     */
    private fun reportDefaultConsent() {
        val status = if (isNonPersonalized)
            ConsentStatus.NON_PERSONALIZED_EEA
        else
            ConsentStatus.PERSONALIZED

        val data = Bundle()
        data.putInt(ConsentStatus::class.java.name, status.ordinal)
        host?.onScreenCompleted(screenId, data)
    }
}
