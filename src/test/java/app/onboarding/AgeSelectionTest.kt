/*
 * Runs the age page inside the privacy policy activity with default consent settings. The charset
 * store is set up first, then the settings are set, reset and initialised before the activity is
 * built. Confirming while the wheel rests on its placeholder stores no age and keeps the activity
 * open. After the wheel scrolls one item, the next confirm stores that age together with the terms
 * and grants page 4.
 */
package app.onboarding

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.consent2.ConsentManager
import app.consent2.ConsentSettings
import app.consent2.ViewIds
import app.core2.AppCharsets
import com.fenlavo.onboarding.view.widget.circular.CircleRecyclerView
import com.sdk.privacypolicy.age.PrivacyPolicyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AgeSelectionTest {
    @Test
    fun continueNeedsAnAgeOnTheWheelAndThenKeepsItWithTheTerms() {
        AppCharsets.initialize(RuntimeEnvironment.getApplication())
        ConsentManager.setSettings(ConsentSettings.DefaultSettings())
        ConsentManager.resetConsent()
        ConsentManager.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        // Idling the main looper runs the queued main-thread work, so the page and the wheel are
        // in place before they are looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val page = activity.supportFragmentManager.findFragmentByTag("4") as AgeSelectionFragment
        val wheel = activity.findViewById<CircleRecyclerView>(ViewIds.ageWheel)!!
        val adapter = wheel.adapter as CarouselAdapter
        // The wheel starts on the placeholder, which is no age.
        assertEquals("--", adapter.getItem(wheel.position))
        page.attach()
        assertFalse(ConsentManager.consentInfo.hasAge())
        assertFalse(activity.isFinishing)

        val item = wheel.findViewHolderForAdapterPosition(wheel.position)!!.itemView
        // Scrolling by one item's width moves the wheel's position to the next entry, "3".
        wheel.scrollBy(item.width, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("3", adapter.getItem(wheel.position))
        // attach acts as the confirm step here and takes the wheel's current item.
        page.attach()
        shadowOf(Looper.getMainLooper()).idle()
        val consent = ConsentManager.consentInfo
        assertEquals(3, consent.age)
        assertTrue(consent.isTermsOfUseAccepted && consent.isConsentGranted(4))
        // The default settings know no screen to go on to, so the page closes without RESULT_OK.
        assertTrue(activity.isFinishing)
    }
}
