package app.core2

import crypto.AppEncryption
import crypto.CipherManager
import crypto.CryptoParams

/**
 * The app's ciphers. Their keys are made from the package name; they only protect the app's own
 * stored data.
 */
class Encryption(packageName: String) {

    val cipherManager = CipherManager().apply {
        configure(
            CryptoParams(packageName, "$packageName.app"),
            CryptoParams(packageName),
            CryptoParams(packageName, "$packageName.sdk")
        )
    }

    val appAES: AppEncryption = cipherManager.primaryCipher

    @Suppress("DEPRECATION")
    val appDES: AppEncryption = cipherManager.legacyCipher

    val sdkAES: AppEncryption = cipherManager.secondaryCipher

    // Gzip, then sdkAES
    val zipSdkAes: AppEncryption = cipherManager.combinedCipher

    // Encodes stored text fields of the local models
    val textCipher: AppEncryption = appAES

    // Turns text into its hexadecimal form
    val encoder: AppEncryption = cipherManager.hexCipher

    // "_jaz" documents of the content server: base64 of a 4-byte length and gzip data
    val jazCodec: AppEncryption = cipherManager.gzipCipher

    // Other documents of the content server are plain JSON
    val defaultCodec: AppEncryption = object : AppEncryption {
        override fun encrypt(data: String?): String? = data
        override fun decrypt(data: String?): String? = data
    }
}
