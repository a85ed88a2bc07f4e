package com.fenlavo.common.view.viewmodel

import android.app.DialogFragment
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.billing4.SyncTask
import app.consent2.ConsentManager
import app.consent3.ConsentStatus
import app.di.ServiceLocator
import app.dialog.MessageDialog
import app.task.TaskListenerAdapter
import campaign.CampaignDialogFragment
import com.sunraylabs.tags_for_promo.R
import com.welrino.tags_for_promo.AppHarness
import com.welrino.tags_for_promo.view.activity.MainActivity
import com.welrino.tags_for_promo.view.activity.PromoPayWallActivity
import localserver.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Runs [block] with the consent state onboarding leaves (intro, age and terms, consent form, categories answered), then
 * forgets it: the consent state lives as long as the test JVM, so it starts from a new process's (settings not loaded).
 */
internal fun afterOnboarding(block: () -> Unit) {
    ConsentManager.resetState()
    ConsentManager.consentInfo.apply {
        age = 30
        isTermsOfUseAccepted = true
        consentStatus = ConsentStatus.PERSONALIZED
        setConsent(2, true)
        setConsent(6, true)
    }
    ConsentManager.init(RuntimeEnvironment.getApplication())
    try {
        block()
    } finally {
        ConsentManager.consentInfo.reset()
    }
}

/** On resume the main screen's checks read the served config and show the dialog its command asks for. */
@RunWith(RobolectricTestRunner::class)
class ChecksTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = ContentServer.start()
    }

    @Before
    fun installProviders() = AppHarness.installProviders()

    private lateinit var controller: ActivityController<MainActivity>
    private val settings get() = ServiceLocator.getApp().settings

    /** The main screen, its config fetched from stubs/data/checks/[config].json (the app's config address pointed there), or the served config.json. */
    private fun start(config: String?) {
        AppHarness.configAddress(config?.let { "http://127.0.0.1:8089/checks/$it.json" })
        var fetched: SyncTask.SyncRequest? = null
        ServiceLocator.getApp().paymentsHolder.addListener(object : TaskListenerAdapter<SyncTask.SyncResponse>() {
            override fun onResult(result: SyncTask.SyncResponse) { fetched = result.request }
        })
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        AppHarness.idleUntil { fetched == SyncTask.SyncRequest.FORCE_SETTINGS }
    }

    private fun dialogs() = controller.get().fragmentManager.fragments.filterIsInstance<DialogFragment>()

    /** Leaves the screen and comes back; the checks run on the way back. */
    private fun resume(): DialogFragment? {
        controller.pause().resume()
        val end = System.currentTimeMillis() + 1500
        while (dialogs().isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        return dialogs().firstOrNull()
    }

    private fun MessageDialog.text(id: Int) = dialog!!.findViewById<TextView>(id)!!
    private fun MessageDialog.click(id: Int) {
        text(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun startedUrl(): String? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        ?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString

    @Test
    fun aConfigThatAsksForNothingShowsNothing() {
        start("none")
        // Past the device checks' refresh interval: they run again and may flag this host (its su binary).
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS)
        repeat(3) { assertNull(resume()) }
        assertFalse(controller.get().isFinishing)
    }

    @Test
    fun aNewerVersionAsksForFeedbackThenARequiredOneForcesTheUpdate() {
        // No onboarding page is left to ask for (check 1), which would override the update's check.
        afterOnboarding {
            start("update")
            val feedback = resume() as MessageDialog
            assertEquals("Do you enjoy Hashtags? Tell us what we could do better.", feedback.text(R.id.dialog_message).text.toString())
            feedback.click(R.id.dialog_positive_button)
            assertEquals("market://details?id=com.example.tags_for_promo", startedUrl())
            assertTrue(dialogs().isEmpty())

            // Opening the store does not postpone the question; declining does, and the required update comes next.
            (resume() as MessageDialog).click(R.id.dialog_negative_button)
            val update = resume() as MessageDialog
            assertTrue(update.text(R.id.dialog_message).text.startsWith("A new version of Hashtags is available"))
            update.click(R.id.dialog_positive_button)
            assertEquals("market://details?id=com.example.tags_for_promo", startedUrl())
            (resume() as MessageDialog).click(R.id.dialog_negative_button)
            assertTrue(controller.get().isFinishing)
        }
    }

    @Test
    fun theRatingAsksOnTheThirdResumeAfterItsFirstDelay() {
        start("rate")
        assertNull(resume())
        // The first delay (20 s from the first start) on the device's clock.
        AppHarness.idleUntil { settings.isRatingCheckingTimePassed() }
        val rate = (1..3).firstNotNullOfOrNull { resume() }
        assertTrue(rate is MessageDialog)
        assertEquals(View.VISIBLE, (rate as MessageDialog).text(R.id.dialog_neutral_button).visibility)
        assertTrue(settings.shouldShowRating())
        rate.click(R.id.dialog_positive_button)
        assertEquals("market://details?id=com.example.tags_for_promo", startedUrl())
        assertFalse(settings.shouldShowRating())
        assertNull(resume())
    }

    @Test
    fun aCampaignShowsOnceAndItsCardOpensItsUrl() {
        start("campaign")
        val campaign = resume() as CampaignDialogFragment
        val card = campaign.dialog!!
        assertEquals("Spring tags", card.findViewById<TextView>(R.id.campaign_title)!!.text.toString())
        card.findViewById<View>(R.id.campaign_install_button)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("http://127.0.0.1:8089/spring", startedUrl())
        assertTrue(dialogs().isEmpty())
        assertFalse(settings.hasCampaign())
        assertNull(resume())
    }

    @Test
    fun aCampaignsCloseButtonMarksItShownWithoutOpeningIt() {
        start("campaign")
        (resume() as CampaignDialogFragment).dialog!!.findViewById<View>(R.id.campaign_action_button)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertNull(startedUrl())
        assertTrue(dialogs().isEmpty())
        assertFalse(settings.hasCampaign())
    }

    @Test
    fun theServedConfigsRulesKeepTheOpenedPaywallFromTheTestCrash() {
        start(null)
        // Past the device checks' refresh interval: they run again and may flag this host (its su binary).
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS)
        assertNull(resume())
        val paywall = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(PromoPayWallActivity::class.java.name, paywall.component!!.className)
        Robolectric.buildActivity(PromoPayWallActivity::class.java, paywall).setup()
        repeat(50) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
    }

    @Test
    fun aRuleOnTheServedNameListsFlagsTheDeviceAndEndsInTheTestCrash() {
        start("flagged")
        // The device checks run again once their refresh interval has passed; the served list names a class the app has.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS)
        val crash = runCatching { resume() }.exceptionOrNull()
        assertTrue("$crash", crash is RuntimeException && crash.message == null && crash.stackTrace.isEmpty())
    }
}
