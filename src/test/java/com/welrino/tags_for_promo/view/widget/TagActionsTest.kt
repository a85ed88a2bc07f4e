package com.welrino.tags_for_promo.view.widget

import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.bridge.AppSettings
import app.bridge.CoreAccess
import app.bridge.TagItem
import app.bridge.TagsObserver
import app.catalog.CardEditorDialogFragment
import app.catalog.CategorySectionsViewModel
import app.tags.TransferRepository
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sunraylabs.tags_for_promo.R
import com.welrino.tags_for_promo.AppHarness
import com.welrino.tags_for_promo.view.activity.MainActivity
import com.welrino.tags_for_promo.view.fragment.CategoryCardsFragment
import com.welrino.tags_for_promo.view.fragment.TabsHarness
import localserver.ContentServer
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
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

/**
 * Ticking tags on a card of the data set, the action bar's count, copying (and the served config's social
 * links it shows), the card's share text, adding a card.
 */
@RunWith(RobolectricTestRunner::class)
class TagActionsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = ContentServer.start()

        fun laidOut(rv: RecyclerView): RecyclerView = rv.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }

        fun <T> find(v: View, c: Class<T>): T? {
            if (c.isInstance(v)) return c.cast(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), c)?.let { return it }
            return null
        }
    }

    @Before
    fun installProviders() {
        AppHarness.installProviders()
        AppSettings.getInstance().clearSelection()   // the selection is process-wide; each test starts with none
    }

    /** Catalog tab, the first category (Travel), its first card once loaded. */
    private fun openTravelCard(activity: MainActivity): TagsCardView {
        val categories = TabsHarness.shown(activity).requireView().findViewById<RecyclerView>(R.id.categories_recycler_view)!!
        AppHarness.idleUntil { laidOut(categories).childCount > 0 }
        TabsHarness.tap(categories.getChildAt(0).findViewById(R.id.category_button)!!)
        val cards = TabsHarness.shown(activity) as CategoryCardsFragment
        AppHarness.idleUntil { cardsOf(cards).value?.isNotEmpty() == true }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val card = find(laidOut(cards.recyclerView), TagsCardView::class.java)!!
        laidOut(card.recyclerView)
        return card
    }

    private fun cardsOf(f: Fragment) = ViewModelProvider(f).get(CategorySectionsViewModel::class.java).cards

    private fun tagViews(card: TagsCardView) = (0 until card.recyclerView.childCount).map { card.recyclerView.getChildAt(it) as TagCheckView }

    private fun smartText(activity: MainActivity) =
        activity.findViewById<View>(R.id.bottom_smart_button)!!.findViewById<TextView>(R.id.shaper_text)!!.text.toString()

    private fun clip(activity: MainActivity) =
        activity.getSystemService(ClipboardManager::class.java)!!.primaryClip?.getItemAt(0)?.text?.toString()

    @Test
    fun tickedTagsAreCountedCopiedSharedAndACardAdded() {
        val activity = TabsHarness.startSynced().get()
        val card = openTravelCard(activity)
        val tags = tagViews(card)
        val names = tags.map { it.textView.text.toString() }
        tags.take(3).forEach { TabsHarness.tap(it) }
        assertEquals(names.take(3), AppSettings.getInstance().selectedTags.map { it.toString() })
        assertEquals(activity.getString(android.R.string.copy) + " 3", smartText(activity))

        // Copy: the ticked tags, in TagShareBuilder's form (no label and no fixed tag in this config, a shuffled order).
        TabsHarness.tap(activity.findViewById(R.id.bottom_smart_button)!!)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(names.take(3).toSet(), clip(activity)!!.split(" ").toSet())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bottom_clear_tags_button)!!.visibility)
        // The copy shows the served config's social links; the link's app is not installed, so its page opens.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.socials_view)!!.visibility)
        val socials = activity.findViewById<RecyclerView>(R.id.socials_recycler_view)!!
        socials.measure(0, 0); socials.layout(0, 0, 1000, 200)
        assertEquals(1, socials.childCount)
        socials.getChildAt(0).performClick()
        val page = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals(Uri.parse("https://instagram.com/"), page.data)

        TabsHarness.tap(tags[0])
        assertEquals(activity.getString(android.R.string.copy) + " 2", smartText(activity))

        // The card's own share: its message (empty, so left out) and its tags as text, then the app's store link.
        TabsHarness.tap(card.copyCheckBox)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(names.joinToString(" ") + "\nhttps://play.google.com/store/apps/details?id=" + activity.packageName,
            clip(activity))

        // Add: on the saved tab the action bar offers it; the editor's name and tags become a card of the user's own.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = R.id.menu_item_saved
        ShadowLooper.idleMainLooper()
        val add = activity.findViewById<View>(R.id.bottom_add_tags_button)!!
        assertEquals(View.VISIBLE, add.visibility)
        TabsHarness.tap(add)
        val editor = activity.fragmentManager.fragments.filterIsInstance<CardEditorDialogFragment>().single().dialog!!
        editor.findViewById<EditText>(R.id.title_edit_text)!!.setText("Mine")
        editor.findViewById<EditText>(R.id.details_edit_text)!!.setText("#own #tags")
        editor.findViewById<View>(R.id.message_dialog_ok_button)!!.performClick()
        ShadowLooper.idleMainLooper()
        val mine = CoreAccess.getCore().tagRepository.findCardsOrdered(false).single()
        assertEquals("Mine", mine.translationText)
        assertEquals(listOf("#own", "#tags"), mine.items.map { it.toString() })
    }

    @Test
    fun aCardLeftByGoingBackNoLongerListensForTagEvents() {
        val activity = TabsHarness.startSynced().get()
        val card = openTravelCard(activity)
        assertTrue(EventBus.getDefault().isRegistered(card))
        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertFalse(EventBus.getDefault().isRegistered(card))
    }

    @Test
    fun copyingWithNothingTickedTicksTagsOfTheShownCards() {
        val activity = TabsHarness.startSynced().get()
        val card = openTravelCard(activity)
        assertTrue(AppSettings.getInstance().selectedTags.isEmpty())
        TabsHarness.tap(activity.findViewById(R.id.bottom_smart_button)!!)
        AppHarness.idleUntil { AppSettings.getInstance().selectedTags.isNotEmpty() }
        ShadowLooper.idleMainLooper()
        // Nothing is copied; the tags of the shown cards are ticked instead (the tag char map's bounds are 0 here,
        // so every tag falls in the top tier, of which at most 5 are picked) and the count shows them.
        val ticked = AppSettings.getInstance().selectedTags
        val shown = cardsOf(TabsHarness.shown(activity)).value!!.flatMap { it.items }.toSet()
        assertTrue(ticked.size in 1..5 && shown.containsAll(ticked))
        assertEquals(null, clip(activity))
        assertEquals(activity.getString(android.R.string.copy) + " " + ticked.size, smartText(activity))
        // The card's tag views show the new ticks.
        val names = ticked.map { it.toString() }
        for (tag in tagViews(card)) assertEquals(tag.textView.text.toString() in names, tag.isAnimating /* the shape's checked state */)
    }

    @Test
    fun aServedConfigWithoutSocialLinksLeavesTheStripHiddenAndTheSearchSources() {
        val activity = TabsHarness.startSynced("http://127.0.0.1:8089/checks/none.json").get()
        TabsHarness.tap(tagViews(openTravelCard(activity))[0])
        TabsHarness.tap(activity.findViewById(R.id.bottom_smart_button)!!)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.socials_view)!!.visibility)
        assertEquals(listOf("snippet", "frbs_chunks_2", "firebase_2"), TransferRepository.config.relatedCards!!.map { it.name })
    }
}
