package app.json

import app.core2.AppCharsets
import app.core2.ErrorLogger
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

    /** A payload this build can't read leaves every value at its default (empty) and is logged. */
    fun loadDefaults() {
        val json = try {
            getAesCipher().decrypt(getEncryptedPayload())
        } catch (e: Exception) {
            ErrorLogger.log(e)
            null
        }
        fromJson(JSONObject(json ?: "{}"))
    }
}
