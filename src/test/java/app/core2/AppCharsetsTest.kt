/*
 * Checks the app's encrypted preference store. Values written through a cipher sit in shared
 * preferences in a form unlike the plain text and read back through the same cipher. A removed key
 * is gone entirely. A value moves from the DES cipher to AES by reading it and writing it again.
 * The codec round-trips text, while the default codec returns its input unchanged.
 */
package app.core2

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppCharsetsTest {
    /**
     * JUnit makes a new test instance per test, so each test works with the store this initialize
     * call returns.
     */
    private val data = AppCharsets.initialize(RuntimeEnvironment.getApplication())

    @Test
    fun encryptedValueIsStoredUnreadableAndReadBack() {
        val aes = data.encryption.appAES
        data.putString(aes, "k", "{\"tags\":[\"#a\"]}")
        // The raw preference holds the cipher's output, not the JSON text.
        assertNotEquals("{\"tags\":[\"#a\"]}", data.preferences.getString("k", ""))
        assertEquals("{\"tags\":[\"#a\"]}", data.getString(aes, "k"))
        // A value written under one cipher doesn't read under another
        assertNotEquals("{\"tags\":[\"#a\"]}", data.getString(data.encryption.sdkAES, "k"))
        data.remove("k")
        assertFalse(data.preferences.contains("k"))
        // After remove the raw key is gone, and the read gives null rather than an empty string.
        assertNull(data.getString(aes, "k"))
    }

    @Test
    fun legacyDesValueMovesToAes() {
        val des = data.encryption.appDES
        val aes = data.encryption.appAES
        data.putString(des, "old", "v1")
        // The move is a plain read and rewrite: the DES read yields the plain value, which the AES
        // write stores again.
        data.putString(aes, "new", data.getString(des, "old"))
        assertEquals("v1", data.getString(aes, "new"))
    }

    @Test
    fun jazDocumentsDecodeFromGzip() {
        val jaz = data.encryption.jazCodec
        val body = "{\"n\":\"#tag\"}"
        assertEquals(body, jaz.decrypt(jaz.encrypt(body)))
        assertEquals(body, data.encryption.defaultCodec.decrypt(body))
    }
}
