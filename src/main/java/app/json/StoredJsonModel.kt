/*
 * Keeps the populated JSONObject as is and returns it from toJsonObject, or an empty object before
 * populate.
 */
package app.json

import org.json.JSONObject

open class StoredJsonModel : JsonModel() {

    private var json: JSONObject? = null

    override fun populate(json: JSONObject) {
        this.json = json
    }

    override fun toJsonObject(): JSONObject {
        return json ?: super.toJsonObject()
    }
}
