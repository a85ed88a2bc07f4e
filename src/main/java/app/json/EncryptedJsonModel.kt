package app.json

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

    /** JSON the cipher can't read (decrypt gives null) leaves the model at its defaults, as in [JsonConfig]. */
    fun load() {
        parseJson(JSONObject(getCipher().decrypt(getEncryptedJson()) ?: "{}"))
    }
}
