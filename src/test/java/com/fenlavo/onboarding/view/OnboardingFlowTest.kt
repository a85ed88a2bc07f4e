package com.fenlavo.onboarding.view

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.consent2.ConsentManager
import app.consent3.ConsentStatus
import app.onboarding.AgeSelectionFragment
import app.onboarding.CarouselAdapter
import app.onboarding.LoadingFragment
import app.onboarding.OnboardingFinishFragment
import app.tasks.RetryingTask
import com.fenlavo.onboarding.view.widget.circular.CircleRecyclerView
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.sunraylabs.tags_for_promo.R
import com.welrino.tags_for_promo.AppHarness
import com.welrino.tags_for_promo.view.activity.MainActivity
import localserver.ContentServer
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The onboarding from the launcher, through the age, terms and consent, to the main screen. */
@RunWith(RobolectricTestRunner::class)
class OnboardingFlowTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = ContentServer.start()
    }

    /** A first run: the consent kept by the process-wide manager from other tests is dropped, as a new process has none. */
    @Before
    fun installProviders() {
        AppHarness.installProviders()
        ConsentManager.resetState()
        ConsentManager.init(RuntimeEnvironment.getApplication())
    }

    /**
     * The paywall page's checks end in the app's test crash (a bare RuntimeException, no frames) when the
     * device checks flag the device; this host has an su binary on its PATH, which they flag.
     */
    private fun idle(time: Long = 0) {
        try {
            ShadowLooper.idleMainLooper(time, TimeUnit.MILLISECONDS)
        } catch (e: RuntimeException) {
            if (e.message != null || e.stackTrace.isNotEmpty()) throw e
            // The checks may end in it more than once in one pass.
            idle()
        }
    }

    private fun pressContinue(activity: InsTikOnboardingActivity) {
        val button = activity.findViewById<View>(R.id.button)!!
        val t = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1f, 1f, 0))
        idle()
    }

    private fun page(activity: InsTikOnboardingActivity) = activity.supportFragmentManager.findFragmentById(R.id.container)

    private fun texts(view: View, into: MutableList<String> = ArrayList()): List<String> {
        if (view.visibility != View.VISIBLE) return into
        if (view is TextView && view.text.isNotBlank()) into.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), into)
        return into
    }

    @Test
    fun firstRunGoesThroughThePagesToTheMainScreenAndASecondStartSkipsThem() {
        val activity = Robolectric.buildActivity(InsTikOnboardingActivity::class.java).setup().get()
        idle()
        // The intro page: the image pager over the Continue button.
        assertTrue(page(activity) is RetryingTask)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pager)!!.visibility)
        assertTrue(texts(activity.window.decorView).contains(activity.getString(R.string.continue_label)))
        pressContinue(activity)

        // The age wheel with the privacy policy and terms under it; it starts on no age.
        val agePage = page(activity) as AgeSelectionFragment
        assertTrue(texts(activity.findViewById(R.id.description)!!).single().contains("Privacy Policy"))
        val wheel = activity.findViewById<CircleRecyclerView>(R.id.age_wheel)!!
        val adapter = wheel.adapter as CarouselAdapter
        assertEquals("--", adapter.getItem(wheel.position))
        // Going on without an age (the wheel shakes) stays on the page.
        pressContinue(activity)
        assertTrue(page(activity) === agePage)
        assertFalse(ConsentManager.consentInfo.hasAge())

        val item = wheel.findViewHolderForAdapterPosition(wheel.position)!!.itemView
        wheel.scrollBy(item.width * 7, 0)
        idle()
        assertEquals("19", adapter.getItem(wheel.position))
        // Continuing keeps the age and the terms; the consent form (UMP) follows and is given, then the sync.
        pressContinue(activity)
        val consent = ConsentManager.consentInfo
        assertEquals(19, consent.age)
        assertTrue(consent.isTermsOfUseAccepted)
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED,
            UserMessagingPlatform.getConsentInformation(activity).consentStatus)
        assertEquals(ConsentStatus.PERSONALIZED_EEA, consent.consentStatus)
        assertTrue(page(activity) is LoadingFragment)

        // The sync shows the names it loads, then the premium offer (its plans loaded), which the user closes.
        val premium = activity.getString(R.string.purchase_premium_header) + " \u2713"
        AppHarness.idleUntil { idle(); page(activity) is OnboardingFinishFragment && premium in texts(activity.window.decorView) }
        assertTrue(premium in texts(activity.window.decorView))
        activity.findViewById<View>(R.id.close_button)!!.performClick()
        idle()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).resultCode)

        // A second start (the app's start filters the requests again) has every page granted and opens the main screen.
        ConsentManager.init(RuntimeEnvironment.getApplication())
        assertTrue(ConsentManager.hasNoRequests())
        val again = Robolectric.buildActivity(InsTikOnboardingActivity::class.java).setup().get()
        idle()
        assertEquals(null, page(again))
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.isFinishing)
    }
}
