/*
 * Checks that the app's error reports reach their receivers. The local content server, started
 * once for the class, collects the settings report the launcher sends after onboarding. The
 * Crashlytics instance used here lists the exceptions and log lines it was given. Providers are
 * installed before each test so the app's services are in place.
 */
package app.core

import app.core2.ErrorLogger
import com.fenlavo.common.view.viewmodel.afterOnboarding
import com.fenlavo.onboarding.view.InsTikOnboardingActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.welrino.tags_for_promo.AppHarness
import localserver.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The settings report and the errors the app logs reach their receivers. */
@RunWith(RobolectricTestRunner::class)
class CrashReportingTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = ContentServer.start()
    }

    @Before
    fun installProviders() = AppHarness.installProviders()

    @Test
    fun theLauncherSendsTheSettingsReportOnceTheConsentIsKnown() {
        // The report count is taken first, so the wait below ends only on a report sent by this
        // launch.
        val before = ContentServer.reports.size
        // The activity is built and awaited inside afterOnboarding, under whatever state that
        // helper sets up.
        afterOnboarding {
            Robolectric.buildActivity(InsTikOnboardingActivity::class.java).setup()
            AppHarness.idleUntil { ContentServer.reports.size > before }
        }
        val report = ContentServer.reports.last()
        // The report is sent through the app's cipher, never as the plain device and options.
        assertTrue(report.isNotEmpty())
        assertFalse(report.contains("\"options\""))
        // Collection is expected to be switched on once the report has gone out.
        assertEquals(true, FirebaseCrashlytics.getInstance().collectionEnabled())
    }

    @Test
    fun loggedErrorsAndMessagesReachCrashlytics() {
        val error = IllegalStateException("broken")
        // The throwable overload must record this very instance, checked by identity below. The
        // tag-and-message overload is expected to log the text as "tag: message".
        ErrorLogger.log(error)
        ErrorLogger.log("Checks", "in-app review error")
        assertTrue(FirebaseCrashlytics.getInstance().recordedExceptions().any { it === error })
        assertTrue("Checks: in-app review error" in FirebaseCrashlytics.getInstance().recordedLogs())
    }
}
