package app.json

import org.json.JSONObject

/**
 * A model read from the JSON text getValue gives; reset reads it again.
 */
abstract class BaseJsonModel : JsonModel() {

    abstract fun getValue(): String

    fun reset() {
        populate(JSONObject(getValue()))
    }
}
