/*
 * Runs the catalogue sync end to end against the local content server, which is started once for
 * the class. The app's providers are installed before each test. The test then queues the core's
 * sync task on the core executor. An observer attached beforehand records each synced name, the
 * completion and any failure, and the test checks the local tables afterwards.
 */
package app.bridge

import com.welrino.tags_for_promo.AppHarness
import localserver.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The sync: the started app fetches the catalogue from the content server into its local tables. */
@RunWith(RobolectricTestRunner::class)
class TagsSyncTaskTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = ContentServer.start()
    }

    @Before
    fun installProviders() = AppHarness.installProviders()

    @Test
    fun syncFillsTheLocalCatalogue() {
        val core = CoreAccess.getCore()
        var done = false
        var error: Throwable? = null
        val names = ArrayList<String>()
        core.tagsSyncTask.attach(object : TagsObserver<Unit>() {
            override fun onTagSelected(progress: TagItem) { names.add(progress.name) }
            override fun onCompleted() { done = true }
            override fun onError(e: Throwable) { error = e }
        })
        core.executor.execute(core.tagsSyncTask)
        // The wait ends on either outcome, so a failure is caught by the null check on error
        // instead of waiting for done. The stack trace is printed first to show its cause.
        AppHarness.idleUntil { done || error != null }
        error?.printStackTrace()
        assertNull(error)
        assertTrue(done)
        println("Synced: $names")
        val local = core.tagRepository
        // The served catalogue is expected to give three categories and two English cards under
        // travel, while findAllCards returns an empty list.
        assertEquals(3, local.categoriesCursor.count)
        val travel = local.findCategoryByName("travel")
        assertEquals(2, local.findCardsByCategory(travel, listOf("en")).size)
        assertEquals(0, local.findAllCards().size)
    }
}
