/*
 * Checks that a TagKeyStore made from the shipped keys gives null for the production endpoint and
 * its categories URL, gives fixed local URLs for the base and main endpoints, and reads the
 * timeout back as ratingFirstDelay.
 */
package app.tags2

import app.core2.AppCharsets
import crypto.CryptoParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TagKeyStoreTest {

    @Test
    fun documentUrlsComeFromTheShippedKeysOnThisMachine() {
        // AppCharsets is set up with the application before TagKeyStore.create runs.
        AppCharsets.initialize(RuntimeEnvironment.getApplication())
        val keys = TagKeyStore.create(CryptoParams("p")).setTimeout(20_000L).setEnabled(true)

        // The endpoints without a base in keys.json are skipped by the sync
        assertNull(keys.prodEndpoint())
        // A null endpoint gives a null categories URL instead of failing.
        assertNull(keys.categoriesUrl(keys.prodEndpoint()))
        assertEquals("http://127.0.0.1:8089/base/categories.json", keys.categoriesUrl(keys.baseEndpoint()))
        assertEquals("http://127.0.0.1:8089/main/banned.json", keys.bannedUrl(keys.mainEndpoint()))
        // The 20_000 passed to setTimeout is the value read back here as ratingFirstDelay.
        assertEquals(20_000L, keys.ratingFirstDelay)
    }
}
