/*
 * Encrypts and decrypts strings with a DES key built from a password string and exchanges the
 * ciphertext as Base64 text. Both directions rebuild the key and the Cipher on every call. They
 * log and return null for a null key or input and for any exception.
 */
package crypto;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES based app encryption.
 * Does not resist cryptanalysis.
 */
@Deprecated
public final class DesCipher implements AppEncryption {
    /** Charset used to convert String to bytes encrypted */
    private String charsetName = "UTF8";

    private int base64Flags = Base64.DEFAULT;

    private String algorithm = "DES";

    /**
     * DESKeySpec takes the first 8 bytes of this string in charsetName; with fewer than 8 bytes it
     * throws, and the call returns null.
     */
    private String key;

    public DesCipher(String key) {
        this.key = key;
    }

    @Override
    public String decrypt(String base64Encoded) {
        try {
            if (key == null || base64Encoded == null) {
                return null;
            }

            byte[] message = Base64.decode(base64Encoded, base64Flags);
            DESKeySpec    keySpec    = new DESKeySpec(key.getBytes(charsetName));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
            // This local shadows the field, so from here on key is the SecretKey.
            SecretKey       key        = keyFactory.generateSecret(keySpec);

            // Only the algorithm name is given, so the provider's default mode and padding apply;
            // encrypt uses the same name, so both sides agree.
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] plainTextBytes = cipher.doFinal(message);
            return new String(plainTextBytes);
        } catch (Exception e) {
            Log.e("Encryption", e.toString());
            return null;
        }
    }

    @Override
    public String encrypt(String data) {
        try {
            if (key == null || data == null) {
                return null;
            }

            DESKeySpec    keySpec    = new DESKeySpec(key.getBytes(charsetName));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
            SecretKey       key        = keyFactory.generateSecret(keySpec);

            byte[] message = data.getBytes(charsetName);
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, key);

            byte[] cipherText = cipher.doFinal(message);
            return Base64.encodeToString(cipherText, base64Flags);
        } catch (Exception e) {
            Log.e("Encryption", e.toString());
            return null;
        }
    }
}
