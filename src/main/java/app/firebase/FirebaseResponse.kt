package app.firebase

import app.json.JsonModel
import org.json.JSONObject

/** The metadata a storage object url answers with; its download token gives the direct url. */
class FirebaseResponse : JsonModel() {

    private var token: String? = null

    override fun populate(json: JSONObject) {
        // Several tokens are separated by commas; the first one is used.
        token = json.optString("downloadTokens").split(",").first().takeIf { it.isNotEmpty() }
    }

    /** The object's media url for [url], or null when the metadata has no token. */
    fun resolveUrl(url: String): String? = token?.let { "$url?alt=media&token=$it" }
}
