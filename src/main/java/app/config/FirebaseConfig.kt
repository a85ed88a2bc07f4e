package app.config

import app.json.JsonModel
import org.json.JSONObject

/**
 * The Firebase app a search source opens, read from the source's keys text:
 * {"name": ..., "projectId": ..., "appId": ..., "apiKey": ..., "databaseUrl": ...,
 *  "gcmSenderId": ..., "storageBucket": ...}. A missing key reads as null.
 */
class FirebaseConfig : JsonModel() {
    var name: String? = null
    var projectId: String? = null
    var appId: String? = null
    var apiKey: String? = null
    var databaseUrl: String? = null
    var gcmSenderId: String? = null
    var storageBucket: String? = null

    override fun populate(json: JSONObject) {
        name = json.optString("name", null)
        projectId = json.optString("projectId", null)
        appId = json.optString("appId", null)
        apiKey = json.optString("apiKey", null)
        databaseUrl = json.optString("databaseUrl", null)
        gcmSenderId = json.optString("gcmSenderId", null)
        storageBucket = json.optString("storageBucket", null)
    }

    fun parse(keys: String): FirebaseConfig = also { populate(JSONObject(keys)) }
}
