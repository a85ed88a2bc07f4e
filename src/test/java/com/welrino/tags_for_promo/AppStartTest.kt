/*
 * Checks the app's start under Robolectric. The Application from the manifest serves one resources
 * object that differs from its base context's, and the startup context holder reports a context to
 * a listener added after the start. The service locator returns the same core under several
 * lookups, and the launcher activity shows some text once set up. A local content server runs for
 * the class, and the manifest's providers are made before each test.
 */
package com.welrino.tags_for_promo

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.billing3.AppBase
import app.bridge.CoreAccess
import app.bridge.PromoScreens
import app.bridge.TagsCore
import app.context.ContextListener
import app.di.ServiceLocator
import app.startup.AppStartup
import app.tags2.TagKeyStore
import com.fenlavo.onboarding.view.InsTikOnboardingActivity
import localserver.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The start: the manifest's Application, its initializer and the launcher. The README's start command runs it. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = ContentServer.start()
    }

    /**
     * Robolectric makes providers only on first use, while the app's start expects them, so they
     * are created here.
     */
    @Before
    fun installProviders() = AppHarness.installProviders()

    @Test
    fun manifestApplicationStartsAndServesOneWrappedResources() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        val resources = app.resources
        // The same object comes back on each call, and it is not the base context's resources, so
        // the Application wraps them.
        assertSame(resources, app.resources)
        assertTrue(resources !== app.baseContext.resources)
        var seen: Context? = null
        // The listener is added after the start, yet seen must be set before the assertion, so the
        // holder calls a new listener at once with its current context.
        AppStartup.contextHolder.addListener(object : ContextListener {
            override fun onContextChanged(context: Context) {
                seen = context
            }
        })
        assertTrue(seen != null)
    }

    @Test
    fun initializerFillsTheLocatorAndTheLauncherShowsItsFirstScreen() {
        val locator = ServiceLocator.getInstance()
        // A key store setting read through the locator: the first rating delay is 20,000 ms.
        assertTrue(locator.getKeyStore(TagKeyStore::class.java).ratingFirstDelay == 20_000L)
        val core = ServiceLocator.getApp()
        assertTrue(core is TagsCore)
        // The core accessor and the lookup by AppBase both return the very object the locator
        // gave.
        assertSame(core, CoreAccess.getCore())
        assertSame(core, ServiceLocator.get(AppBase::class.java))
        assertTrue(core.billing is PromoScreens)
        assertEquals("Hashtags", locator.config.applicationName)

        val activity = Robolectric.buildActivity(InsTikOnboardingActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val texts = ArrayList<String>()
        collectTexts(activity.window.decorView, texts)
        // The found texts are printed so a run shows what the first screen says; the test only
        // needs one of them.
        println("Screen: " + texts.joinToString(" | "))
        assertFalse(texts.isEmpty())
    }

    /**
     * Collects the non-blank texts of visible TextViews depth first, skipping every subtree under
     * a view that is not visible.
     */
    private fun collectTexts(view: View, into: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) into.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), into)
    }
}
