/*
 * Reads a server configuration from JSON whose keys are the strings "1" through "9", then exposes
 * each value through a read-only property. The session token from key "2" is exposed as keyQ. The
 * cipher and the encoded payload are supplied to the JsonConfig base class. Writing is not
 * supported, because toJson always throws.
 */
package app.model

import app.core2.AppCharsets
import app.json.JsonConfig
import crypto.AppEncryption
import org.json.JSONObject

open class ServerConfig : JsonConfig() {
    var name: String? = null
        private set
    private var sessionToken: String? = null
    var keyR: String? = null
        private set
    var keyS: String? = null
        private set
    var keyT: String? = null
        private set
    var keyU: String? = null
        private set
    var keyV: String? = null
        private set
    var keyW: String? = null
        private set
    var keyX: String? = null
        private set

    private val keyName0 = "1"
    private val keyName1 = "2"
    val keyQ : String? get() = sessionToken
    private val keyName2 = "3"
    private val keyName3 = "4"
    private val keyName4 = "5"
    private val keyName5 = "6"
    private val keyName6 = "7"
    private val keyName7 = "8"
    private val keyName8 = "9"

    /**
     * The keyName fields are declared above this block, and Kotlin runs initializers in
     * declaration order, so those fields are already assigned when loadDefaults runs.
     */
    init {
        loadDefaults()
    }

    /**
     * optString returns an empty string for a missing key, so every field read here ends up
     * non-null.
     */
    override fun fromJson(json: JSONObject) {
        name = json.optString(keyName0)
        sessionToken = json.optString(keyName1)

        keyR = json.optString(keyName2)
        keyS = json.optString(keyName3)
        keyT = json.optString(keyName4)
        keyU = json.optString(keyName5)
        keyV = json.optString(keyName6)
        keyW = json.optString(keyName7)
        keyX = json.optString(keyName8)

    }

    override fun toJson(json: JSONObject) {
        throw AbstractMethodError()
    }

    /**
     * Returns the shared AES instance held by the AppCharsets singleton, not a new cipher per
     * config.
     */
    override fun getAesCipher(): AppEncryption {
        return AppCharsets.getInstance().encryption.sdkAES
    }

    /**
     * The payload is a constant, so every instance returns the same text, including its embedded
     * newlines.
     */
    override fun getEncryptedPayload(): String {
        return "71wcFbw4CFAmje9gCr91zbQy0CK2EvVnw4csoe1yGTJGhlKl9aRiERTpDfggh0Yeiy29pUM5IfyO\n" +
                "1lnwaoAUeiavWoyyW6DcML7ZNUTK88vL26hgdmAZS3yh8wpo+vaCfB4c0WHdO7Rpb5IJDQfUPw==\n"
    }
}
