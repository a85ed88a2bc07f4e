/*
 * A named preference with get and post flags, key text and a type, read from and written to JSON
 * or built directly through PrefsFactory.create. Its identity rests on the name alone.
 */
package app.model

import app.json.JsonModel
import org.json.JSONException
import org.json.JSONObject

class Prefs : JsonModel() {
    /**
     * lateinit: toString, hashCode and toJsonObject throw until populate or create sets it.
     */
    lateinit var name: String
    private var type: String? = null
    var isGet = false
    var isPost: Boolean = false
    var keys: String? = null

    override fun populate(jsonObject: JSONObject) {
        name = jsonObject.optString("name")
        type = jsonObject.optString("type")
        isGet = jsonObject.optBoolean("get")
        isPost = jsonObject.optBoolean("post")
        keys = jsonObject.optString("keys")
    }

    @Throws(JSONException::class)
    override fun toJsonObject(): JSONObject {
        val json = JSONObject()
        json.put("name", name)
        json.put("type", type)
        json.put("get", isGet)
        json.put("post", isPost)
        json.put("keys", keys)
        return json
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Prefs

        // Flags and keys are ignored, so two Prefs with the same name but different flags are
        // equal, consistent with hashCode.
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    override fun toString(): String {
        return name
    }

    companion object PrefsFactory {
        /**
         * Leaves type null because only populate sets it; JSONObject.put with a null value removes
         * the key.
         */
        fun create(name: String, get: Boolean, post: Boolean, keys: String?): Prefs {
            val prefs = Prefs()
            prefs.name = name
            prefs.isGet = get
            prefs.isPost = post
            prefs.keys = keys
            return prefs
        }
    }
}
