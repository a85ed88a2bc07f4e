/*
 * Checks how language sync and the user's choice are kept. A sync between beginSync and endSync
 * adds languages with their offered flags, and contentLanguage lists the enabled ones. A choice
 * saved by commit survives a later sync that offers the language as off. A new store reads the
 * stored flags back.
 */
package app.tags2

import android.os.Looper
import app.core2.AppCharsets
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SyncStoreTest {
    init {
        AppCharsets.initialize(RuntimeEnvironment.getApplication())
    }

    @Test
    fun syncAddsLanguagesAndKeepsTheUsersChoice() {
        val store = SyncStore()
        store.beginSync()
        store.putLanguage("en", true)
        store.putLanguage("de", false)
        store.endSync()
        // Idling the main looper runs any work endSync queued there before contentLanguage is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("en"), store.contentLanguage.value)

        // The user turns German on; the next sync offers it as off again but the choice stays
        store.setLanguageEnabled("de", true)
        store.commit()
        store.beginSync()
        store.putLanguage("de", false)
        store.putLanguage("fr", false)
        store.endSync()

        // A new store reads the stored flags
        val flags = SyncStore().loadLanguageFlags()
        assertTrue(flags.isEnabled("en"))
        assertTrue(flags.isEnabled("de"))
        // French arrives only as off and was never turned on, so it stays off.
        assertFalse(flags.isEnabled("fr"))
    }
}
