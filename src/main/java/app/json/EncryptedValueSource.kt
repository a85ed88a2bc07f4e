/*
 * Encrypts rawValue with the appAES cipher from AppCharsets and runs the result through the shared
 * encryption encoder. The base rawValue getter throws, so a subclass must override it.
 */
package app.json

import app.core2.AppCharsets
import crypto.AppEncryption

open class EncryptedValueSource {

    open fun buildEncryptedValue(): String {
        val rawValue = rawValue
        val data = aesCipher.encrypt(rawValue)

        return AppCharsets.getInstance().encryption
            .encoder.encrypt(data)
    }

    // Subclasses supply the value that gets encrypted.
    protected open val rawValue: String
        get() = throw NullPointerException()

    protected open val aesCipher: AppEncryption
        get() = AppCharsets.getInstance().encryption.appAES
}
