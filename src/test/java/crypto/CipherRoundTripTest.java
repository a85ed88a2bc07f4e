/*
 * Checks that the AES, DES and hex AppEncryption implementations each give back the original text
 * after encrypt then decrypt; the AES test also requires the ciphertext to differ from the input.
 */
package crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CipherRoundTripTest {

    private static final String TEXT = "tags #one #двa";

    @Test
    public void aesRoundTrip() {
        CryptoParams params = new CryptoParams("secret", "salt");
        // One instance both encrypts and decrypts, so both directions share the password, salt and
        // IV taken from CryptoParams.
        AppEncryption aes = AesCipher.create(params.getPassword(), params.getSalt(), params.getIv());
        String encrypted = aes.encrypt(TEXT);
        assertNotEquals(TEXT, encrypted);
        assertEquals(TEXT, aes.decrypt(encrypted));
    }

    @Test
    public void desRoundTrip() {
        AppEncryption des = new DesCipher("12345678");
        assertEquals(TEXT, des.decrypt(des.encrypt(TEXT)));
    }

    @Test
    public void hexRoundTrip() {
        AppEncryption hex = new HexCipher();
        assertEquals("6869", hex.encrypt("hi"));
        assertEquals(TEXT, hex.decrypt(hex.encrypt(TEXT)));
    }
}
