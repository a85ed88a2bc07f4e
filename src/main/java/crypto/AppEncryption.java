package crypto;

/**
 * A reversible text transformation: the ciphers and codecs in this package all implement it.
 */
public interface AppEncryption {

    String encrypt(String data);

    String decrypt(String data);
}
