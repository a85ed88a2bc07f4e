package com.welrino.tags_for_promo

import android.content.pm.PackageManager
import app.billing.PlacementManager
import app.core2.AppCharsets
import org.junit.Assert.assertTrue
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
}
