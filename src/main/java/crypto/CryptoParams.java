/*
 * Carries the password, salt and IV used to build a cipher, with value equality over all three.
 */
package crypto;

import java.util.Arrays;

/** Information required for use of en/decryption utilities */
public class CryptoParams {
    private String password;
    private String salt;
    /**
     * The one-argument constructor leaves salt and iv null; only the two-argument constructor sets
     * them.
     */
    private byte[] iv;

    public CryptoParams(String password) {
        this.password = password;
    }

    public byte[] getIv() {
        return iv;
    }

    public String getPassword() {
        return password;
    }

    public String getSalt() {
        return salt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CryptoParams that = (CryptoParams) o;

        // Assumes a non-null password. A null salt matches only another null salt, and iv is
        // compared by content, not by reference.
        if (!password.equals(that.password)) return false;
        if (salt != null ? !salt.equals(that.salt) : that.salt != null) return false;
        return Arrays.equals(iv, that.iv);

    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with factor 31, so equal params hash alike.
        int result = password.hashCode();
        result = 31 * result + (salt != null ? salt.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(iv);
        return result;
    }

    /** Configure to use a fixed all-zero iv together with the given salt */
    @SuppressWarnings("unused")
    public CryptoParams(String password, String salt) {
        this.password = password;
        this.salt = salt;
        // 16 bytes, the AES block length that CBC in AesCipher expects.
        this.iv = new byte[16];
    }
}
