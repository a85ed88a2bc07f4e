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

    /**
     * JSON the cipher can't read (decrypt gives null) is read as empty, as in [JsonConfig]; a parse
     * that fails is reported and leaves the fields it did not reach at their defaults.
     */
    fun load() {
        try {
            parseJson(JSONObject(getCipher().decrypt(getEncryptedJson()) ?: "{}"))
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }
}
