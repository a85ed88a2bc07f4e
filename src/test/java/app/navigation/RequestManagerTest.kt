/*
 * Drives the onboarding request flow with a test settings object and a test view. The settings
 * object lists the app's pages and records each request and apply call. The view records the
 * action type of every page shown and whether the flow ended by next or back. Before each test the
 * consent manager is given these settings, reset and initialised, and the request manager is
 * attached to the view. Pages are finished by looking them up by action type and completing or
 * skipping them, with an optional bundle.
 */
package app.navigation

import android.content.ComponentName
import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import app.config3.ConsentConfig
import app.consent2.ConsentManager
import app.consent2.ConsentSettings
import app.consent3.ConsentInfoBase
import app.consent3.ConsentState
import app.consent3.ConsentStatus
import app.consent3.ConsentType
import app.consent3.DefaultConsent
import app.onboarding.OnboardingView
import app.pages.PageCategories
import app.pages.PageHome
import app.pages.PageSettings
import app.pages.PageTags
import app.request.ConsentRequest
import app.request.DefaultPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RequestManagerTest {
    /** The app's pages in the app's order, with the default consent request behind them. */
    private class Settings : ConsentSettings() {
        val requests = mutableListOf<String>()
        override val textProvider: ConsentInfoBase get() = DefaultSettings.DefaultTextProvider()
        override val consentConfig: ConsentType get() = ConsentType()
        override val dataStore: ConsentConfig? get() = null
        override val backgrounds: List<PageDestination> get() = listOf(DefaultPage())
        override val foregrounds: List<PageDestination>
            get() = listOf(PageHome(2), PageSettings(), ConsentDestination(), PageTags(false, 2), PageCategories())
        override val minCount: Int get() = 13
        override val initialValue: Int get() = 1
        override fun apply(settings: ConsentState) { requests += "apply" }
        override fun onReset(settings: ConsentState) {}
        override fun migrate(previousSettings: ConsentState): DefaultConsent? = null
        /**
         * Records each request as "id:state", the form the expected lists use.
         */
        override fun onRequest(request: ConsentRequest) { requests += "${request.getId()}:${request.getState()}" }
        override fun isComponent(name: ComponentName?) = true
    }

    private class View : OnboardingView {
        val shown = mutableListOf<Int>()
        var end = ""
        override fun onNext() { end = "next" }
        override fun onSkip() {}
        override fun onBack() { end = "back" }
        override fun onExit() {}
        override fun onFinish() {}
        /**
         * Keeps only the action type, the same number that complete uses to look the destination
         * up.
         */
        override fun showDestination(destination: PageDestination) { shown += destination.actionType }
        override fun getCallingActivity(): ComponentName? = null
    }

    private val settings = Settings()
    private val view = View()
    private val manager = RequestManager()

    @Before
    fun start() {
        ConsentManager.setSettings(settings)
        ConsentManager.resetConsent()
        ConsentManager.init(RuntimeEnvironment.getApplication())
        manager.attach(view)
    }

    /**
     * The !! fails the test at once if no destination is registered for that type.
     */
    private fun complete(type: Int, data: Bundle? = null) = manager.getDestinations()[type]!!.withBundle(data).complete()

    /**
     * Status results travel in a bundle keyed by the ConsentStatus class name, holding the enum
     * ordinal.
     */
    private fun status(status: ConsentStatus) = Bundle().apply { putInt(ConsentStatus::class.java.name, status.ordinal) }

    @Test
    fun pagesShowInOrderAndAKnownStatusDropsTheDefaultRequest() {
        complete(2)
        // The age page takes its value under key "1", and 20 is what the stored consent later
        // reports as the age.
        complete(4, Bundle().apply { putInt("1", 20) })
        complete(7, status(ConsentStatus.NON_PERSONALIZED_EEA))
        complete(5)
        complete(6)
        assertEquals(listOf(2, 4, 7, 5, 6), view.shown)
        assertEquals("next", view.end)
        // The loading page asks under the intro's id.
        assertEquals(listOf("2:2", "4:2", "7:2", "2:2", "6:2", "apply"), settings.requests)
        // Each completed page yields state 2, and apply runs once, after the last page. The stored
        // consent then holds the age, the terms and the EEA non-personalized status.
        val consent = ConsentManager.consentInfo
        assertEquals(20, consent.age)
        assertTrue(consent.isTermsOfUseAccepted && consent.isEea && !consent.isPersonalized)
        assertTrue(ConsentManager.hasNoRequests())
        // The next start finds every request granted.
        ConsentManager.init(RuntimeEnvironment.getApplication())
        assertTrue(ConsentManager.hasNoRequests())
    }

    @Test
    fun anAgeIsNeededAndAnUnknownStatusLeavesTheDefaultRequestWhoseBackCancels() {
        complete(2)
        // Without a bundle there is no age, so page 4 stays ungranted although it was completed.
        complete(4)
        assertFalse(ConsentManager.consentInfo.isConsentGranted(4))
        // Skipping with UNKNOWN_EEA leaves the status unsettled. That keeps the default request,
        // so page 11 is shown after the foreground pages.
        manager.getDestinations()[7]!!.withBundle(status(ConsentStatus.UNKNOWN_EEA)).skip()
        complete(5)
        complete(6)
        assertEquals(listOf(2, 4, 7, 5, 6, 11), view.shown)
        // A result for a page that is no longer shown is ignored.
        complete(6)
        // Backing out of page 11 ends the flow with back and records that request with state 4
        // instead of 2, leaving requests pending.
        manager.getDestinations()[11]!!.back()
        assertEquals("back", view.end)
        assertEquals("11:4", settings.requests.last())
        assertFalse(ConsentManager.hasNoRequests())
    }
}
