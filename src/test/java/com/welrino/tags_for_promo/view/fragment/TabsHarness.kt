package com.welrino.tags_for_promo.view.fragment

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.bridge.CoreAccess
import app.bridge.TagItem
import app.bridge.TagsObserver
import com.fenlavo.view.widget.shaper.CheckedButton
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sunraylabs.tags_for_promo.R
import com.welrino.tags_for_promo.AppHarness
import com.welrino.tags_for_promo.view.activity.MainActivity
import com.welrino.tags_for_promo.view.widget.ProgressView
import com.welrino.tags_for_promo.view.widget.TagsCardView
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/** The tab tests' steps: MainActivity after its sync, the shown tab's fragment, taps and the listed cards. */
object TabsHarness {

    private class SyncWatcher : TagsObserver<Unit>() {
        var finished = 0
        override fun onCompleted() { finished++ }
        override fun onError(e: Throwable) {}
        override fun onTagSelected(progress: TagItem) {}
    }

    /**
     * As the app's first start does: the onboarding's loading screen syncs the hashtags, then the main
     * screen opens (and syncs again under its loading view); waits for these syncs, the config's and the view's fade.
     * A [config] address takes the place of the one the app's start stored.
     */
    fun startSynced(config: String? = null): ActivityController<MainActivity> {
        val core = CoreAccess.getCore()
        val onboarding = SyncWatcher()
        core.executor.execute(core.tagsSyncTask, onboarding)
        AppHarness.idleUntil { onboarding.finished > 0 }
        config?.let { AppHarness.configAddress(it) }
        val watcher = SyncWatcher()
        core.tagsSyncTask.attach(watcher)
        val synced = AppHarness.configSyncs()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        AppHarness.idleUntil { watcher.finished > 0 && AppHarness.screenSynced(synced) }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        return controller
    }

    fun shown(activity: MainActivity): Fragment {
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment!!
    }

    fun selectTab(activity: MainActivity, item: Int): Fragment {
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = item
        ShadowLooper.idleMainLooper()
        return shown(activity)
    }

    /** Shaper views act on a touch, not on performClick; their animations end within a second. */
    fun tap(view: View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1f, 1f, 0))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    /** Lays the list out on a phone-sized screen (letting removal animations end) and gives its item views. */
    fun items(list: RecyclerView): List<View> {
        repeat(2) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
        }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The hashtags a card view shows. */
    fun tags(card: TagsCardView): List<String> = items(card.recyclerView).map { (it as CheckedButton).textView.text.toString() }

    /** The card views the fragment's list shows. */
    fun cards(fragment: Fragment): List<TagsCardView> =
        items(fragment.requireView().findViewById<RecyclerView>(R.id.cards_recycler_view)!!)
            .mapNotNull { it.findViewById<TagsCardView>(R.id.item_card_view) }

    /** The catalog's category cells. */
    fun categories(catalog: Fragment): List<View> =
        items(catalog.requireView().findViewById<RecyclerView>(R.id.categories_recycler_view)!!)

    /** Taps the category cell at [index] of the catalog tab and gives the screen it opens. */
    fun openCategory(activity: MainActivity, index: Int): Fragment {
        tap(categories(selectTab(activity, R.id.menu_item_catalog))[index].findViewById<View>(R.id.category_button)!!)
        return shown(activity)
    }

    /** The text of the list's empty view while it shows, else null. */
    fun emptyLabel(fragment: Fragment): String? {
        val empty = fragment.requireView().findViewById<ProgressView>(R.id.cards_progress_view)!!
        return if (empty.visibility == View.VISIBLE) empty.textView.text.toString() else null
    }

    fun cardNames(fragment: Fragment): List<String> = cards(fragment).map { it.cardNameTextView.text.toString() }
}
