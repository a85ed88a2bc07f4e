/*
 * Robolectric tests of the saved tab's own cards. Each card is made in the card editor opened by
 * the add button, then edited and deleted through its options menu, with the delete confirmed in a
 * message dialog. Every step is checked both in the tab's list and in the repository through
 * findCardsOrdered(false). The second test feeds the editor an empty name, then blank tags, and
 * expects the dialog to stay open with an error and nothing stored. The helpers are shared by both
 * tests: dialog finds the newest dialog of a type, save fills and confirms the editor, and pick
 * chooses a menu item.
 */
package com.welrino.tags_for_promo.view.fragment

import android.app.Dialog
import android.app.DialogFragment
import android.view.View
import android.widget.EditText
import app.bridge.CoreAccess
import app.catalog.CardEditorDialogFragment
import app.dialog.MessageDialog
import com.google.android.material.textfield.TextInputLayout
import com.sunraylabs.tags_for_promo.R
import com.welrino.tags_for_promo.AppHarness
import com.welrino.tags_for_promo.view.activity.MainActivity
import com.welrino.tags_for_promo.view.fragment.TabsHarness.cardNames
import com.welrino.tags_for_promo.view.fragment.TabsHarness.cards
import com.welrino.tags_for_promo.view.fragment.TabsHarness.emptyLabel
import com.welrino.tags_for_promo.view.fragment.TabsHarness.selectTab
import com.welrino.tags_for_promo.view.fragment.TabsHarness.shown
import com.welrino.tags_for_promo.view.fragment.TabsHarness.tags
import com.welrino.tags_for_promo.view.fragment.TabsHarness.tap
import localserver.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import java.util.concurrent.TimeUnit

/** Cards of the user's own, made, edited and deleted from the saved tab, kept in the database. */
@RunWith(RobolectricTestRunner::class)
class SavedTabTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = ContentServer.start()
    }

    @Before
    fun installProviders() = AppHarness.installProviders()

    /**
     * Searches the framework fragmentManager rather than supportFragmentManager and takes the last
     * fragment of type T, the one most recently added. `reified` lets filterIsInstance test T at
     * run time, and the `!!` fails if the dialog has not been created.
     */
    private inline fun <reified T : DialogFragment> dialog(activity: MainActivity): Dialog =
        activity.fragmentManager.fragments.filterIsInstance<T>().last().dialog!!

    /** Fills the open card editor and presses its OK button. */
    private fun save(activity: MainActivity, name: String, tags: String): Dialog {
        // Each call looks up the editor anew, so the same still-open dialog is reused across the
        // validation loop.
        val editor = dialog<CardEditorDialogFragment>(activity)
        editor.findViewById<EditText>(R.id.title_edit_text)!!.setText(name)
        editor.findViewById<EditText>(R.id.details_edit_text)!!.setText(tags)
        editor.findViewById<View>(R.id.message_dialog_ok_button)!!.performClick()
        // The one-second idle lets the OK handler and any posted database work finish before the
        // caller reads savedInDb.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The dialog is returned so callers can check that it is still showing and read its field
        // errors.
        return editor
    }

    /**
     * Uses tap, not performClick, because TabsHarness.tap's comment says shaper views act only on
     * a touch.
     */
    private fun openEditor(activity: MainActivity) = tap(activity.findViewById<View>(R.id.bottom_add_tags_button)!!)

    /** Picks an item of the card's options menu. */
    private fun pick(card: View, item: Int) {
        tap(card.findViewById<View>(R.id.options_item_button)!!)
        // The options button opens a PopupMenu; calling the shadow's click listener with the item
        // of the given id does what a tap on that menu row would.
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
        ShadowLooper.idleMainLooper()
    }

    /**
     * Each saved card becomes "name: joined tags", for example "Weekend: #sun #sea".
     */
    private fun savedInDb() = CoreAccess.getCore().tagRepository.findCardsOrdered(false).map { it.translationText + ": " + it.joinedNames }

    @Test
    fun aCardMadeInTheEditorIsListedEditedAndDeleted() {
        val controller = TabsHarness.startSynced()
        assertEquals(emptyList<String>(), cardNames(selectTab(controller.get(), R.id.menu_item_saved)))
        openEditor(controller.get())
        save(controller.get(), "Weekend", "#sun #sea")
        assertEquals(listOf("Weekend: #sun #sea"), savedInDb())
        // The card's name line ends in 2, matching the two hashtags typed into the editor.
        assertEquals(listOf("Saved / Weekend / 2"), cardNames(shown(controller.get())))

        // A new start syncs the catalog again, which replaces the synced cards only.
        controller.pause().stop().destroy()
        val activity = TabsHarness.startSynced().get()
        val saved = selectTab(activity, R.id.menu_item_saved)
        // The card of the user's own is still listed after the restart's sync.
        assertEquals(listOf("Saved / Weekend / 2"), cardNames(saved))

        pick(cards(saved)[0], R.id.edit)
        val editor = dialog<CardEditorDialogFragment>(activity)
        assertEquals("Weekend", editor.findViewById<EditText>(R.id.title_edit_text)!!.text.toString())
        assertEquals("#sun #sea", editor.findViewById<EditText>(R.id.details_edit_text)!!.text.toString())
        save(activity, "Weekend", "#sun #sea #beach")
        assertEquals(listOf("Weekend: #sun #sea #beach"), savedInDb())
        // The card view lists the tags as #beach, #sea, #sun, not in the typed order #sun #sea
        // #beach.
        assertEquals(listOf("#beach", "#sea", "#sun"), tags(cards(saved)[0]))

        pick(cards(saved)[0], R.id.delete)
        // The delete item opens a MessageDialog, and its positive button confirms the deletion.
        dialog<MessageDialog>(activity).findViewById<View>(R.id.dialog_positive_button)!!.performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(emptyList<String>(), savedInDb())
        assertEquals(emptyList<String>(), cardNames(saved))
        assertEquals(activity.getString(R.string.empty_saved_label), emptyLabel(saved))
    }

    @Test
    fun theEditorKeepsAnEmptyNameOrBlankTagsOpenWithAnErrorAndSavesNothing() {
        val activity = TabsHarness.startSynced().get()
        selectTab(activity, R.id.menu_item_saved)
        openEditor(activity)
        val required = activity.getString(R.string.required_field)
        // Each Triple holds the name, the tags and the input layout expected to carry the error:
        // an empty name flags the title, and three spaces as tags flag the details.
        for ((name, tags, field) in listOf(Triple("", "#sun", R.id.title_input_layout), Triple("Weekend", "   ", R.id.details_input_layout))) {
            val editor = save(activity, name, tags)
            assertTrue(editor.isShowing)
            assertEquals(required, editor.findViewById<TextInputLayout>(field)!!.error.toString())
            assertEquals(emptyList<String>(), savedInDb())
        }
    }
}
