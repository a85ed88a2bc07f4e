package app.json

import org.json.JSONObject

/**
 * A model read from a JSON text that the subclass holds; notifyChanged reads the text again.
 */
abstract class JsonValue : JsonModel() {

    abstract fun fillJson(json: JSONObject)

    abstract fun getValueText(): String

    override fun toJsonObject(): JSONObject = JSONObject().also { fillJson(it) }

    protected fun notifyChanged() {
        populate(JSONObject(getValueText()))
    }
}
