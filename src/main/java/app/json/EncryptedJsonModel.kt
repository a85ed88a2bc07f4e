package app.json

import app.core2.ErrorLogger
import crypto.AppEncryption
import org.json.JSONObject

/**
 * A model read from the encrypted JSON the subclass carries, with the subclass's cipher.
 */
abstract class EncryptedJsonModel {

    protected abstract fun getEncryptedJson(): String

    protected abstract fun getCipher(): AppEncryption

    @Throws(Throwable::class)
    protected abstract fun parseJson(json: JSONObject)

    /** JSON this build can't read leaves the model at its defaults and is logged, as in [JsonConfig]. */
    fun load() {
        val json = try {
            getCipher().decrypt(getEncryptedJson())
        } catch (e: Exception) {
            ErrorLogger.log(e)
            null
        }
        parseJson(JSONObject(json ?: "{}"))
    }
}
