package app.json

import crypto.AppEncryption
import org.json.JSONObject

/**
 * A model read from the stored secret, decrypted with the subclass's cipher.
 */
abstract class JsonSettings : JsonModel() {

    protected abstract fun encryption(): AppEncryption

    protected abstract fun secret(): String

    fun loadDefaults() {
        populate(JSONObject(encryption().decrypt(secret())))
    }
}
