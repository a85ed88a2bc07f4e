package app.error

import app.json.JsonModel
import org.json.JSONObject

/**
 * One owned or pending item of the store settings, kept as the object it was read from. Two items
 * are equal when their objects print the same, so a set holds each item once.
 */
class AppRule : JsonModel() {

    private var data = JSONObject()

    override fun populate(json: JSONObject) {
        data = json
    }

    override fun toJsonObject(): JSONObject = data

    override fun equals(other: Any?): Boolean = other is AppRule && other.data.toString() == data.toString()

    override fun hashCode(): Int = data.toString().hashCode()
}
