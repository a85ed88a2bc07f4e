package app.bridge

import android.content.pm.PackageManager
import localserver.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** Job 3's sync: the started app fetches the catalogue from the content server into its local tables. */
@RunWith(RobolectricTestRunner::class)
class TagsSyncTaskTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = ContentServer.start()
    }

    @Before
    fun installProviders() {
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        info.providers!!.forEach { app.contentResolver.acquireContentProviderClient(it.authority) }
    }

    @Test
    fun syncFillsTheLocalCatalogue() {
        val core = CoreAccess.getCore2()
        var done = false
        var error: Throwable? = null
        val names = ArrayList<String>()
        core.tagsPromo.attach(object : TagsObserver<Unit>() {
            override fun onTagSelected(progress: TagItem) { names.add(progress.name) }
            override fun onCompleted() { done = true }
            override fun onError(e: Throwable) { error = e }
        })
        core.executor.execute(core.tagsPromo)
        val end = System.currentTimeMillis() + 20_000
        while (!done && error == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        error?.printStackTrace()
        assertNull(error)
        assertTrue(done)
        println("Synced: $names")
        val local = core.consentController
        assertEquals(3, local.categoriesCursor.count)
        val travel = local.findCategoryByName("travel")
        assertEquals(2, local.findCardsByCategory(travel, listOf("en")).size)
        assertEquals(0, local.findAllCards().size)
    }
}
