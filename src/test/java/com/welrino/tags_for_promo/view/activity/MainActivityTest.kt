package com.welrino.tags_for_promo.view.activity

import android.app.DialogFragment
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import app.bridge.CoreAccess
import app.bridge.TagItem
import app.bridge.TagsObserver
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sunraylabs.tags_for_promo.R
import com.welrino.tags_for_promo.AppHarness
import com.welrino.tags_for_promo.view.fragment.CatalogFragment
import com.welrino.tags_for_promo.view.fragment.FavoriteCardsFragment
import com.welrino.tags_for_promo.view.fragment.SavedCardsFragment
import com.welrino.tags_for_promo.view.fragment.SearchCardsFragment
import com.welrino.tags_for_promo.view.fragment.TopsFragment
import localserver.ContentServer
import java.util.concurrent.TimeUnit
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

/** The main screen covers itself while the hashtag sync runs, then its five tabs switch. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = ContentServer.start()
    }

    @Before
    fun installProviders() = AppHarness.installProviders()

    /** Attached before the screen's own listener, so it hears of the end while the screen is still covered. */
    private class SyncWatcher(val loading: () -> View?) : TagsObserver<Unit>() {
        var coveredAtEnd = false
        var finished = 0
        var errors = 0
        private var started = false
        override fun onStart() { started = true }
        override fun onCompleted() {
            // A sync an earlier test left running in this process ends unheard of; the first end is the one
            // kept (the config's answer starts one more sync, which can end as the first one's fade ends).
            if (!started) return
            if (finished++ == 0) coveredAtEnd = loading()?.visibility == View.VISIBLE
        }
        override fun onError(e: Throwable) { errors++ }
        override fun onTagSelected(progress: TagItem) {}
    }

    @Test
    fun syncCoversTheScreenThenTheTabsSwitch() {
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        val activity = controller.get()
        val watcher = SyncWatcher { activity.findViewById(R.id.loading_layout) }
        CoreAccess.getCore().tagsSyncTask.attach(watcher)
        controller.setup()
        AppHarness.idleUntil { watcher.finished > 0 }
        ShadowLooper.idleMainLooper()
        assertTrue(watcher.coveredAtEnd)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading_layout)!!.visibility)
        // The loading view showed the synced names as the sync went (its fade ends a moment later).
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val shown = activity.findViewById<TextView>(R.id.badge_text_view)!!.text.toString()
        assertTrue(shown, shown in listOf("Favorites", "Saved", "Travel", "Food", "Pets", "Morning", "Weekend"))

        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main) as NavHostFragment
        val tabs = linkedMapOf(
            R.id.menu_item_tops to TopsFragment::class.java,
            R.id.menu_item_search to SearchCardsFragment::class.java,
            R.id.menu_item_favorite to FavoriteCardsFragment::class.java,
            R.id.menu_item_saved to SavedCardsFragment::class.java,
            R.id.menu_item_catalog to CatalogFragment::class.java,
        )
        for ((item, fragment) in tabs) {
            nav.selectedItemId = item
            ShadowLooper.idleMainLooper()
            assertEquals(fragment, host.childFragmentManager.primaryNavigationFragment!!.javaClass)
        }
    }

    @Test
    fun offlineSyncOffersARetryThatSucceedsOnceOnline() {
        val app = RuntimeEnvironment.getApplication()
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val online = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        val watcher = SyncWatcher { null }
        CoreAccess.getCore().tagsSyncTask.attach(watcher)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppHarness.idleUntil { watcher.errors > 0 }
        ShadowLooper.idleMainLooper()
        // The screen starts the sync from onPostCreate and again on the config's answer: each offline start asks.
        val dialogs = activity.fragmentManager.fragments.filterIsInstance<DialogFragment>().map { it.dialog!! }
        assertTrue(dialogs.isNotEmpty())
        for (dialog in dialogs) assertEquals(activity.getString(R.string.hashtags_update_message),
            dialog.findViewById<TextView>(R.id.dialog_message)!!.text.toString())
        val shown = dialogs.last()

        connectivity.setActiveNetworkInfo(online)
        shown.findViewById<View>(R.id.dialog_positive_button)!!.performClick()
        AppHarness.idleUntil { watcher.finished > 0 }
        assertEquals(3, CoreAccess.getCore().tagRepository.categoriesCursor.count)
    }
}
