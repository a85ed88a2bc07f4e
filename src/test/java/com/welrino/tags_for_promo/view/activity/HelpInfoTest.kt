/*
 * Opens the help, info and HTML screens as the main screen would, and checks what they show and
 * start against the local content server. Each test builds the main screen through the harness. It
 * then builds the next screen from the intent the main screen recorded, since Robolectric records
 * started activities rather than launching them. A video file missing from the server shows a
 * download error dialog.
 */
package com.welrino.tags_for_promo.view.activity

import android.app.DialogFragment
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import android.widget.VideoView
import app.config2.ResourceSettings
import com.fenlavo.common.view.widget.PulsingIconLayout
import com.fenlavo.view.activity.HtmlActivity
import com.sunraylabs.tags_for_promo.R
import com.welrino.tags_for_promo.AppHarness
import localserver.ContentServer
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowVideoView

/** Help, info and the HTML page, opened from where the main screen opens them (the social links: TagActionsTest). */
@RunWith(RobolectricTestRunner::class)
class HelpInfoTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = ContentServer.start()
    }

    @Before
    fun installProviders() = AppHarness.installProviders()

    /**
     * Taps the help menu item, builds the help screen from the recorded intent, and waits for the
     * title to change from the layout's default. It then presses the action button to start the
     * video and returns the help screen in that state.
     */
    private fun openHelp(main: MainActivity): PromoHelpActivity {
        shadowOf(main).clickMenuItem(R.id.action_help)
        val help = Robolectric.buildActivity(PromoHelpActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The layout's own title shows until the served video's label replaces it.
        AppHarness.idleUntil { help.findViewById<TextView>(R.id.title_text)!!.text.toString() != help.getString(R.string.help_title) }
        help.findViewById<View>(R.id.action_button)!!.performClick()
        return help
    }

    /**
     * Reads the message text of each dialog fragment in the activity's framework fragment manager;
     * the list is empty when no dialog shows.
     */
    private fun dialogMessages(activity: android.app.Activity) = activity.fragmentManager.fragments
        .filterIsInstance<DialogFragment>().map { it.dialog!!.findViewById<TextView>(R.id.dialog_message)!!.text.toString() }

    @Test
    fun helpListsTheConfiguredVideoAndPlaysIt() {
        val help = openHelp(AppHarness.startMain())
        assertEquals("Video: Getting started", help.findViewById<TextView>(R.id.title_text)!!.text.toString())
        val video = shadowOf(help.findViewById<VideoView>(R.id.video_view)!!)
        AppHarness.idleUntil { video.videoURIString != null }
        // The URI string is the failure message, so a wrong address shows in the report.
        assertTrue(video.videoURIString, video.videoURIString.endsWith("/videos/help.mp4"))
        // Robolectric plays nothing, so the prepared callback is fired by hand; after it, the
        // view's state is START.
        video.onPreparedListener.onPrepared(null)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        assertTrue(dialogMessages(help).isEmpty())
    }

    @Test
    fun aVideoTheServerLacksShowsTheDownloadError() {
        val main = AppHarness.startMain()
        // Settings naming a file the server lacks are saved before help opens, so the download
        // fails with HTTP 404, shown as the dialog's one message.
        ResourceSettings().apply { files = listOf("gone.mp4"); save() }
        val help = openHelp(main)
        AppHarness.idleUntil { dialogMessages(help).isNotEmpty() }
        assertEquals(listOf("java.lang.RuntimeException: HTTP 404"), dialogMessages(help))
        // The action button stays visible after the failed download.
        assertEquals(View.VISIBLE, help.findViewById<View>(R.id.action_button)!!.visibility)
    }

    @Test
    fun infoShowsTheVersionAndContacts() {
        val main = AppHarness.startMain()
        // The info item is an action view, so the click goes to its icon view rather than through
        // the menu item.
        val infoItem = shadowOf(main).optionsMenu.findItem(R.id.action_info).actionView as PulsingIconLayout
        infoItem.getIconView().performClick()
        val info = Robolectric.buildActivity(PromoInfoActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        val config = app.di.ServiceLocator.getInstance().config
        // The version text is "v." followed by the configured version name.
        assertEquals("v." + config.versionName, info.findViewById<TextView>(R.id.version_text)!!.text.toString())
        // The website row opens the website, the "terms" row the support e-mail (the rows are paired so).
        val website = info.findViewById<View>(R.id.token_view)!!
        val email = info.findViewById<View>(R.id.terms_view)!!
        assertEquals(View.VISIBLE, website.visibility)
        assertEquals(View.VISIBLE, email.visibility)
        email.performClick()
        // Each row click starts an intent through the application context, so it is read from the
        // application's shadow; its data is the address from the config.
        assertEquals(Uri.parse("support@localhost"), shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.data)
        website.performClick()
        assertEquals(Uri.parse("http://127.0.0.1:8089/"), shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.data)
    }

    @Test
    fun htmlPageLoadsItsUrlAndHidesTheProgressWhenDone() {
        // Any URL on the local server will do; the page only has to be requested.
        val url = "http://127.0.0.1:8089/base/sources.json"
        val html = Robolectric.buildActivity(HtmlActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), HtmlActivity::class.java).putExtra("URL_KEY", url)).setup().get()
        val web = html.findViewById<WebView>(R.id.web_view)!!
        val progress = html.findViewById<View>(R.id.progress_bar)!!
        // Setup starts the load, with the progress bar shown.
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertEquals(View.VISIBLE, progress.visibility)
        // Progress 100 reported through the chrome client hides the bar.
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        assertEquals(View.GONE, progress.visibility)
    }
}
