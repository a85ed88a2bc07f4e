package app.detection

import app.json.JsonModel
import app.json.optStringOr
import org.json.JSONException
import org.json.JSONObject

/**
 * Stores a probe level and its label text.
 *
 * The level is stored under key "1" and the label under key "2".
 */
class ProbeSettings : JsonModel() {
    /**
     * The probe level number, or -1 if not set.
     */
    var level: Int = -1

    /**
     * Label text for the probe level, or null if not yet set.
     */
    var label: String? = null

    override fun populate(obj: JSONObject) {
        // A missing or non-numeric "1" gives -1, which is also the value of an unset level.
        level = obj.optInt("1", -1)
        label = obj.optStringOr("2")
    }

    @Throws(JSONException::class)
    override fun toJsonObject(): JSONObject {
        val obj = JSONObject()
        obj.put("1", level)
        // With org.json, putting a null value removes the key, so an unset label is left out of
        // the output.
        obj.put("2", label)
        return obj
    }

    companion object {}
}
