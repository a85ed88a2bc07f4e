package app.words

import app.json.JsonModel
import org.json.JSONObject

/** A word that goes with a search word, and how often it does. */
class WordCount() : JsonModel() {
    var name: String = ""
        private set
    var count: Long = 0
        private set

    constructor(name: String, count: Long) : this() {
        this.name = name
        this.count = count
    }

    override fun populate(json: JSONObject) {
        name = json.optString("name")
        count = json.optLong("count")
    }

    override fun toJsonObject(): JSONObject = JSONObject().put("name", name).put("count", count)
}
