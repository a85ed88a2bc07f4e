package app.json

import app.core2.AppCharsets
import crypto.AppEncryption
import org.json.JSONObject

/**
 * Settings read from the encrypted payload the subclass carries.
 */
abstract class JsonConfig {

    protected abstract fun getEncryptedPayload(): String

    @Throws(Throwable::class)
    protected abstract fun fromJson(json: JSONObject)

    @Throws(Throwable::class)
    protected open fun toJson(json: JSONObject) {}

    protected open fun getAesCipher(): AppEncryption = AppCharsets.getInstance().encryption.appAES

    /** A payload the cipher can't read (decrypt reports it and gives null) leaves every value at its default (empty). */
    fun loadDefaults() {
        fromJson(JSONObject(getAesCipher().decrypt(getEncryptedPayload()) ?: "{}"))
    }
}
