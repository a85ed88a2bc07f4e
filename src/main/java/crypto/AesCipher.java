/*
 * Encrypts and decrypts strings with a password-derived AES key and exchanges the ciphertext as
 * Base64 text. A Builder holds every algorithm name, size and flag. Its build step creates the
 * SecureRandom and IvParameterSpec and then hands the Builder itself to the private constructor,
 * so the cipher reads every setting from that one shared object. On each call the password is
 * digested, Base64-encoded and run through the key derivation function with the salt, and the
 * resulting key and the IV initialise a new Cipher. The public methods catch every Throwable,
 * print it and return null, so callers get null both for null input and for any failure.
 */
package crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher implements AppEncryption {

    /**
     * Uses the defaults from Builder.create and returns null instead of throwing when build fails,
     * for example when the PRNG algorithm is unknown, so callers must check for null.
     */
    public static AesCipher create(String password, String salt, byte[] iv) {
        try {
            return Builder.create(password, salt, iv).build();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This is the Builder itself, not a copy, so a setter called on it after build changes later
     * calls. setIvBytes has no effect at that point, because only build turns ivBytes into ivSpec.
     */
    private final AesCipher.Builder config;

    /**
     * Runs the configured KDF over the given chars with the salt's bytes in the configured
     * charset, the iteration count and the key size in bits. It then rewraps the encoded bytes so
     * the key reports the cipher algorithm instead of the KDF's. With the Builder.create defaults,
     * 128 bits gives a 16-byte AES key. A null salt makes getBytes throw, and the public methods
     * turn that into null.
     */
    private SecretKey deriveKey(char[] password)
            throws NoSuchAlgorithmException,
                   UnsupportedEncodingException,
                   InvalidKeySpecException
    {
        SecretKeyFactory factory =
                SecretKeyFactory.getInstance(config.getKdfAlgorithm());
        KeySpec keySpec =
                new PBEKeySpec(
                        password,
                        config.getSalt().getBytes(config.getCharsetName()),
                        config.getIterationCount(),
                        config.getKeySize());
        SecretKey secretKey =
                factory.generateSecret(keySpec);
        return new SecretKeySpec(secretKey.getEncoded(), config.getCipherAlgorithm());
    }

    /**
     * Digests the password bytes and Base64-encodes the digest with flag value 1, not the
     * configured base64Flags. Those characters, not the raw password, become the KDF input, so
     * both directions must pass through this step to arrive at the same key.
     */
    private char[] hashPassword(String password)
            throws UnsupportedEncodingException,
                   NoSuchAlgorithmException
    {
        MessageDigest messageDigest =
                MessageDigest.getInstance(config.getDigestAlgorithm());
        messageDigest.update(password.getBytes(config.getCharsetName()));
        String digestString =
                Base64.encodeToString(messageDigest.digest(), 1);
        return digestString.toCharArray();
    }

    @Override
    public String decrypt(String base64Encoded) {
        try {
            // A null input, a Base64 or padding error and a wrong key all come back as null, so
            // callers cannot tell them apart.
            return decryptValue(base64Encoded);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String encrypt(String unencrypted) {
        try {
            return encryptValue(unencrypted);
        }

        catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reverses encryptValue by decoding Base64 with the same flags, deriving the same key again
     * and decrypting with the same IV. Ciphertext made with another password, salt or IV usually
     * fails on padding and throws.
     */
    protected String decryptValue(String base64Encoded)
            throws UnsupportedEncodingException,
                   NoSuchAlgorithmException,
                   InvalidKeySpecException,
                   NoSuchPaddingException,
                   InvalidAlgorithmParameterException,
                   InvalidKeyException,
                   BadPaddingException,
                   IllegalBlockSizeException
    {
        if (base64Encoded == null)
            return null;

        byte[] message = Base64.decode(base64Encoded, config.getBase64Flags());
        // The key is derived anew on every call and nothing is cached between calls, so changing
        // password or salt on the Builder takes effect immediately.
        SecretKey secretKey = deriveKey(hashPassword(config.getPassword()));

        // Create the cipher with the configured transformation
        Cipher cipher = Cipher.getInstance(config.getTransformation());
        // The IV must be the one used at encryption, because CBC decryption of the first block
        // depends on it.
        cipher.init(Cipher.DECRYPT_MODE, secretKey, config.getIvSpec(), config.getRandom());

        byte[] plainTextBytes = cipher.doFinal(message);
        return new String(plainTextBytes);
    }

    protected String encryptValue(String data)
            throws UnsupportedEncodingException,
                   NoSuchAlgorithmException,
                   NoSuchPaddingException,
                   InvalidAlgorithmParameterException,
                   InvalidKeyException,
                   InvalidKeySpecException,
                   BadPaddingException,
                   IllegalBlockSizeException
    {
        // Null passes through before any key work, so encrypting null costs nothing and yields
        // null.
        if (data == null)
            return null;

        SecretKey secretKey = deriveKey(hashPassword(config.getPassword()));

        byte[] message = data.getBytes(config.getCharsetName());

        Cipher cipher = Cipher.getInstance(config.getTransformation());
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, config.getIvSpec(), config.getRandom());

        // PKCS5 padding rounds up to whole 16-byte blocks: a 5-byte message gives 16 bytes, and a
        // 16-byte message gives 32.
        byte[] cipherText = cipher.doFinal(message);
        // decryptValue must decode with these same flags.
        return Base64.encodeToString(cipherText, config.getBase64Flags());
    }

    /**
     * Only Builder.build reaches this, so random and ivSpec are set before any cipher call.
     */
    private AesCipher(Builder config) {
        this.config = config;
    }

    /**
     * All setters return this for chaining, and the getters are private so only AesCipher reads
     * them. Nothing is validated until build or the first encrypt or decrypt.
     */
    public static class Builder {
        private String cipherAlgorithm;

        /**
         * Key length in bits, as PBEKeySpec takes it; 128 gives a 16-byte key.
         */
        private int keySize;

        /**
         * Passed unchanged to PBEKeySpec as the KDF iteration count.
         */
        private int iterationCount;

        private String kdfAlgorithm;

        private String salt;

        private String charsetName;

        /**
         * Read only by build to create random, so a SecureRandom given through setRandom before
         * build is replaced.
         */
        private String prngAlgorithm;

        private String transformation;

        private String digestAlgorithm;

        /**
         * Passed to Cipher.init in both directions.
         */
        private SecureRandom random;

        private String password;

        /**
         * Replaced by build with a spec made from ivBytes, so a value from setIvSpec only survives
         * if it is set after build.
         */
        private IvParameterSpec ivSpec;

        private byte[] ivBytes;
        
        /** Flags for {@link Base64} encoding and decoding */
        private int base64Flags;

        private SecureRandom getRandom() {
            return random;
        }

        private String getPrngAlgorithm() {
            return prngAlgorithm;
        }

        public AesCipher.Builder setTransformation(String transformation) {
            this.transformation = transformation;
            return this;
        }

        public AesCipher.Builder setBase64Flags(int base64Flags) {
            this.base64Flags = base64Flags;
            return this;
        }

        public AesCipher.Builder setCharsetName(String charsetName) {
            this.charsetName = charsetName;
            return this;
        }

        public AesCipher.Builder setDigestAlgorithm(String digestAlgorithm) {
            this.digestAlgorithm = digestAlgorithm;
            return this;
        }

        public AesCipher.Builder setIterationCount(int iterationCount) {
            this.iterationCount = iterationCount;
            return this;
        }

        public AesCipher.Builder setIvBytes(byte[] ivBytes) {
            this.ivBytes = ivBytes;
            return this;
        }

        private IvParameterSpec getIvSpec() {
            return ivSpec;
        }

        private String getTransformation() {
            return transformation;
        }

        private int getBase64Flags() {
            return base64Flags;
        }

        private String getCharsetName() {
            return charsetName;
        }

        private String getDigestAlgorithm() {
            return digestAlgorithm;
        }

        private int getIterationCount() {
            return iterationCount;
        }

        private byte[] getIvBytes() {
            return ivBytes;
        }

        public AesCipher.Builder setIvSpec(IvParameterSpec ivSpec) {
            this.ivSpec = ivSpec;
            return this;
        }

        private String getPassword() {
            return password;
        }

        private String getCipherAlgorithm() {
            return cipherAlgorithm;
        }

        private int getKeySize() {
            return keySize;
        }

        private String getSalt() {
            return salt;
        }

        private String getKdfAlgorithm() {
            return kdfAlgorithm;
        }

        public AesCipher.Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public AesCipher.Builder setCipherAlgorithm(String cipherAlgorithm) {
            this.cipherAlgorithm = cipherAlgorithm;
            return this;
        }

        public AesCipher.Builder setKeySize(int keySize) {
            this.keySize = keySize;
            return this;
        }

        public AesCipher.Builder setSalt(String salt) {
            this.salt = salt;
            return this;
        }

        public AesCipher.Builder setKdfAlgorithm(String kdfAlgorithm) {
            this.kdfAlgorithm = kdfAlgorithm;
            return this;
        }

        public AesCipher.Builder setRandom(SecureRandom random) {
            this.random = random;
            return this;
        }

        public AesCipher.Builder setPrngAlgorithm(String prngAlgorithm) {
            this.prngAlgorithm = prngAlgorithm;
            return this;
        }

        /**
         * Fills every setting AesCipher reads except random and ivSpec, which build derives from
         * prngAlgorithm and ivBytes.
         */
        public static AesCipher.Builder create(String password, String salt, byte[] iv) {
            return new AesCipher.Builder()
                    .setIvBytes(iv)
                    .setPassword(password)
                    .setSalt(salt)
                    .setKeySize(128)
                    .setCipherAlgorithm("AES")
                    .setCharsetName("UTF8")
                    .setIterationCount(2)
                    .setDigestAlgorithm("SHA1")
                    .setBase64Flags(Base64.DEFAULT)
                    .setTransformation("AES/CBC/PKCS5Padding")
                    .setPrngAlgorithm("SHA1PRNG")
                    .setKdfAlgorithm("PBKDF2WithHmacSHA1");
        }

        /**
         * Throws NoSuchAlgorithmException when the PRNG name is unknown; the static
         * AesCipher.create turns this into null.
         */
        public AesCipher build() throws NoSuchAlgorithmException {
            setRandom(SecureRandom.getInstance(getPrngAlgorithm()));
            setIvSpec(new IvParameterSpec(getIvBytes()));

            return new AesCipher(this);
        }
    }
}
