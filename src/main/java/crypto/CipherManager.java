package crypto;

/**
 * Encapsulates necessary ciphers to
 * <ul>
 * <li>Decrypt old encrypted data
 * <li>Read and write new encrypted data
 * </ul>
 */
public final class CipherManager {

    private AppEncryption primaryCipher;

    private AppEncryption secondaryCipher;

    /**
     * Try <b>not</b> to use this because this cipher cannot resist cryptanalysis.
     * Try <b>not</b> to change encrypted data with it!
     */
    @Deprecated
    private AppEncryption legacyCipher;

    /** Transforms data to hexadecimal form. */
    private AppEncryption hexCipher;

    /** Compress data to make it smaller. */
    private AppEncryption gzipCipher;

    /**
     * Combine ciphers together.
     */
    private AppEncryption combinedCipher;

    public AesCipher createAesCipher(CryptoParams cryptoParams) {
        return AesCipher.create(cryptoParams.getPassword(),
                cryptoParams.getSalt(),
                cryptoParams.getIv());
    }

    /**
     * The primary cipher.
     *
     * @have {@link #configure(CryptoParams, CryptoParams, CryptoParams)} called in advance.
     */
    public AppEncryption getPrimaryCipher() {
        return primaryCipher;
    }

    /**
     * Try <b>not</b> to use this because this will leak your data.
     * This cipher does not resist cryptanalysis!
     * Try <b>not</b> to change encrypted data with it!
     *
     * @have {@link #configure(CryptoParams, CryptoParams, CryptoParams)} called in advance.
     */
    @Deprecated
    public AppEncryption getLegacyCipher() {
        return legacyCipher;
    }

    @Deprecated
    public DesCipher createDesCipher(CryptoParams cryptoParams) {
        return new DesCipher(cryptoParams.getPassword());
    }

    /** Transforms data to hexadecimal form */
    public AppEncryption getHexCipher() {
        if (hexCipher == null)
            hexCipher = new HexCipher();
        return hexCipher;
    }

    /** The secondary cipher */
    public AppEncryption getSecondaryCipher() {
        return secondaryCipher;
    }

    /** Compress data to make them smaller */
    public AppEncryption getGzipCipher() {
        if (gzipCipher == null)
            gzipCipher = new GzipCipher();
        return gzipCipher;
    }

    /** Combine multiple encryption ways. */
    public AppEncryption getCombinedCipher() {
        if (combinedCipher == null) {
            combinedCipher = new AppEncryption() {
                @Override public String decrypt(String data) {
                    String compressed = getSecondaryCipher().decrypt(data);
                    return getGzipCipher().decrypt(compressed);
                }

                @Override public String encrypt(String data) {
                    String compressed = getGzipCipher().encrypt(data);
                    return getSecondaryCipher().encrypt(compressed);
                }
            };
        }
        return combinedCipher;
    }

    /**
     * Assign component cipher for {@link #getPrimaryCipher()},
     * {@link #getLegacyCipher()} and {@link #getSecondaryCipher()}
     *
     * @param primaryParams   Information required for the primary cipher
     * @param legacyParams    Information required for the legacy cipher
     * @param secondaryParams Information required for the secondary cipher
     */
    public void configure(
            CryptoParams primaryParams,
            CryptoParams legacyParams,
            CryptoParams secondaryParams) {
        primaryCipher = createAesCipher(primaryParams);
        legacyCipher = createDesCipher(legacyParams);
        secondaryCipher = createAesCipher(secondaryParams);
    }
}
