/*
 * Holds the single app-wide consent record and the page requests still pending for it. init keeps
 * the context, drops background and foreground destinations whose ids are already granted, and
 * runs migrate when the settings' initialValue differs from the stored version. loadSettings
 * applies and registers the settings once, until resetState clears the loaded flag. init must set
 * the context before privacyText or startActivity is used. getSettings lazily falls back to
 * DefaultSettings when setSettings has not been called.
 */
package app.consent2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.consent3.ConsentStatus
import app.consent3.TcfConsentManager
import app.onboarding.ResultListener
import app.navigation.PageDestination
import app.task.TaskExecutor
import com.fenlavo.onboarding.view.OnboardingBaseActivity

object ConsentManager {
    /**
     * Read-only from outside; each change replaces it with a copy of the immutable State.
     */
    var state = State()
        private set

    private var settings: ConsentSettings? = null
    private var listener: TaskExecutor? = null

    private val currentConsent = app.consent3.ConsentSettings()
    val consentInfo: app.consent3.ConsentSettings
        get() = currentConsent

    private var appContext: Context? = null
    val context: Context?
        get() = appContext

    val privacyText: String
        get() = buildStatusText(appContext!!.resources)

    private fun isActivityGone(activity:Activity?): Boolean {
        return activity == null || activity.isFinishing || activity.isDestroyed
    }

    private fun prepare() {
    }

    private fun filterRequests() {
        val pageSettings = getSettings()
        // A null list stays null rather than becoming empty; hasNoRequests treats both cases
        // alike.
        val backgrounds = pageSettings.backgrounds?.filter {
            !currentConsent.isConsentGranted(it.getId())
        }
        val foregrounds = pageSettings.foregrounds?.filter {
            !currentConsent.isConsentGranted(it.getId())
        }
        state = state.copy(backgrounds = backgrounds, foregrounds = foregrounds)
    }

    // 331 is the request code of the consent screen
    fun handleActivityResult(activity: Activity, requestCode: Int, resultCode: Int) {
        if (requestCode == 331 && resultCode == Activity.RESULT_CANCELED) {
            // Cancelling the consent screen closes the calling activity, unless it is already
            // finishing or destroyed.
            if (!isActivityGone(activity)) activity.finish()
        }
    }

    fun handleConsentResult(requestCode: Int, resultCode: Int, listener: ResultListener?) {
        // Only a successful result with a listener delivers the shared consent record.
        if (requestCode == 331 && resultCode == Activity.RESULT_OK && listener != null) {
            listener.onResult(currentConsent)
        }
    }

    fun getSettings(): ConsentSettings {
        if (settings == null) settings = ConsentSettings.DefaultSettings()
        return settings!!
    }

    fun buildStatusText(resources: Resources): String {
        var text = (resources.getString(GeneralStrings.consent_status) + " ")
        // Used as an expression over the enum, this when must list every ConsentStatus, so a new
        // status will not compile until it is handled here.
        text += when (currentConsent.consentStatus) {
            ConsentStatus.UNKNOWN_EEA,
            ConsentStatus.UNKNOWN -> resources.getString(GeneralStrings.consent_status_unknown)
            ConsentStatus.PERSONALIZED_TEMP,
            ConsentStatus.PERSONALIZED_EEA,
            ConsentStatus.PERSONALIZED -> {
                val umpName = getSettings().consentConfig.providerName()
                // With a provider named UMP in any letter case, personalized statuses show as
                // personalized only when TCF consent for 755 holds; otherwise they show as
                // non-personalized.
                if (umpName != null && umpName.equals("UMP", ignoreCase = true)) {
                    resources.getString(
                        if (TcfConsentManager().hasTcfConsent(755))
                            GeneralStrings.consent_status_personalized
                        else
                            GeneralStrings.consent_status_non_personalized
                    )
                } else {
                    resources.getString(GeneralStrings.consent_status_personalized)
                }
            }
            ConsentStatus.NON_PERSONALIZED_EEA -> resources.getString(GeneralStrings.consent_status_non_personalized)
        }
        return text
    }

    fun init(context: Context) {
        appContext = context
        prepare()
        filterRequests()
        if (isSettingsChanged()) getSettings().migrate(currentConsent)
    }

    fun hasNoRequests(): Boolean {
        return state.backgrounds.isNullOrEmpty() && state.foregrounds.isNullOrEmpty()
    }

    fun isSettingsChanged(): Boolean {
        return getSettings().initialValue != currentConsent.version
    }

    fun resetState() {
        currentConsent.reset()
        getSettings().onReset(currentConsent)
        // Clearing the flag lets the next loadSettings apply the settings again.
        state = state.copy(isSettingsLoaded = false)
    }

    fun loadSettings() {
        if (!state.isSettingsLoaded) {
            // Pending requests are cleared, so hasNoRequests returns true after a load.
            state = state.copy(backgrounds = null, foregrounds = null, isSettingsLoaded = true)
            getSettings().apply(currentConsent)
            getSettings().register()
        }
    }

    fun startActivity(activityClass: Class<out Activity>) {
        val intent = Intent(appContext, activityClass)
        // NEW_TASK lets a non-activity context start an activity; SINGLE_TOP with CLEAR_TOP brings
        // an existing instance forward and drops the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        ContextCompat.startActivity(appContext!!, intent, null)
    }

    fun startConsentActivityForResult(
        fragment: Fragment?,
        activityClass: Class<out OnboardingBaseActivity>
    ) {
        if (fragment == null) return
        // Uses request code 331 so that handleActivityResult and handleConsentResult recognise the
        // result; a null fragment starts nothing.
        fragment.startActivityForResult(
            Intent(fragment.context, activityClass),
            331
        ,null
        )
    }

    fun setSettings(value: ConsentSettings) {
        this.settings = value
    }

    fun setListener(value: TaskExecutor) {
        this.listener = value
    }

    fun resetConsent() {
        // Copies initialValue into the stored version, the value isSettingsChanged compares
        // against, and then resets.
        currentConsent.version = getSettings().initialValue
        resetState()
    }

    data class State(
        val isSettingsLoaded: Boolean = false,
        val backgrounds: List<PageDestination>? = null,
        val foregrounds: List<PageDestination>? = null
    )
}
