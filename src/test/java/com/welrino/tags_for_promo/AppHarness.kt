package com.welrino.tags_for_promo

import android.content.pm.PackageManager
import app.billing.PlacementManager
import app.billing4.SyncTask
import app.bridge.CoreAccess
import app.config.AppConstants
import app.core2.AppCharsets
import app.di.ServiceLocator
import app.task.TaskListener
import com.welrino.tags_for_promo.view.activity.MainActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** What the tests share: the app's start as Android does it, and waiting on the app's background work. */
object AppHarness {

    /**
     * Android creates the manifest's providers at start; Robolectric only when they are first asked for.
     * Each test is a new process: the data module made by an earlier test (its store holds that test's
     * sync state) is dropped first, so the providers make it again for this test's app; and a new
     * process owns no purchase, whatever an earlier test left in the billing store.
     */
    fun installProviders() {
        PlacementManager.filterProducts(null)
        AppCharsets::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        info.providers!!.forEach { app.contentResolver.acquireContentProviderClient(it.authority) }
    }

    /** Runs the main looper until [done] holds (background tasks post their results to it). */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    /** Waits for the config address the app's start stores, then puts [url], when given, in its place. */
    fun configAddress(url: String?) {
        val prefs = AppCharsets.getInstance().preferences
        idleUntil { prefs.getString(AppConstants.CONFIG_URL_KEY, null) != null }
        url?.let { prefs.putString(AppConstants.CONFIG_URL_KEY, it) }
    }

    /** Counts the config syncs that end from now on. */
    fun configSyncs(): () -> Int {
        var ended = 0
        ServiceLocator.getApp().paymentsHolder.addListener(object : TaskListener<SyncTask.SyncResponse> {
            override fun onResult(result: SyncTask.SyncResponse) { ended++ }
            override fun onError(e: Throwable) { ended++ }
        })
        return { ended }
    }

    /**
     * The main screen starts the hashtag and config syncs side by side, and the config's answer starts the
     * hashtag sync once more: true once the config sync counted by [synced] and the hashtag syncs have ended
     * (the screen's first one is running from its onPostCreate on).
     */
    fun screenSynced(synced: () -> Int) = synced() > 0 && !CoreAccess.getCore().tagsSyncTask.isRunning()

    /**
     * The main screen after its first hashtag sync and its config sync end (the help videos' source, the ads
     * and the checks come with the config). Not made [visible]
     * for a premium user: the info icon then pulses without end and the looper never idles under it.
     */
    fun startMain(visible: Boolean = true): MainActivity {
        val synced = configSyncs()
        val controller = Robolectric.buildActivity(MainActivity::class.java).create().start().postCreate(null).resume()
        if (visible) controller.visible()
        idleUntil { screenSynced(synced) }
        ShadowLooper.idleMainLooper()
        return controller.get()
    }
}
