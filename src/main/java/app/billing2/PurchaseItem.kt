/*
 * Reads and writes a Purchase2 as JSON under id, type, enabled, skus and gr. gr holds a nested
 * ColorScheme that is parsed through JsonParser.
 */
package app.billing2

import app.json.JsonModel
import app.json.JsonParser
import org.json.JSONArray
import org.json.JSONObject

class PurchaseItem() : JsonModel(), Purchase2 {
    override lateinit var id: String
    override var type: String? = null
    override var isEnabled: Boolean = true
    override var skus: Array<String>? = null
    override var group: ColorScheme? = null

    constructor(id: String, type: String, sku: String) : this(id, type, arrayOf(sku))

    constructor(id: String, type: String, skus: Array<String>) : this() {
        this.id = id
        this.type = type
        this.skus = skus
    }

    /**
     * A missing id throws, a missing type becomes an empty string rather than null, and enabled
     * defaults to true.
     */
    override fun populate(json: JSONObject) {
        id = json.getString("id")
        type = json.optString("type")
        isEnabled = json.optBoolean("enabled", true)

        skus = JsonParser.parseStringArray(json.optJSONArray("skus"))
        group = JsonParser.parseModel(json, "gr", ColorScheme::class.java)
    }

    /**
     * id is lateinit, so calling this on a no-argument instance before populate throws.
     */
    override fun toJsonObject(): JSONObject {
        val json = JSONObject()
        json.put("id", id)

        type?.let { json.put("type", it) }
        json.put("enabled", isEnabled)

        // Only non-null skus and group are written, so absent ones stay absent on the next
        // populate.
        skus?.let { json.put("skus", JSONArray(it)) }
        group?.let { json.put("gr", it.toJsonObject()) }

        return json
    }
}
