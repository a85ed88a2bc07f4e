package app.rule

import app.json.JsonModel
import org.json.JSONObject

/**
 * A shown-item rule: its limits come from JSON, its counters from wherever the subclass keeps them.
 */
abstract class RuleBase : JsonModel() {

    var launchInterval: Int = 0
    var timeInterval: Long = 0
    var maxShows: Int = 0

    override fun populate(json: JSONObject) {
        launchInterval = json.optInt("launchInterval", 0)
        timeInterval = json.optLong("timeInterval", 0)
        maxShows = json.optInt("maxShows", 0)
    }

    override fun toJsonObject(): JSONObject {
        val json = JSONObject()
        json.put("launchInterval", launchInterval)
        json.put("timeInterval", timeInterval)
        json.put("maxShows", maxShows)
        return json
    }

    abstract fun loadLaunchCount(): Int

    abstract fun loadLastShownTime(): Long

    abstract fun saveLaunchCount(value: Int)

    abstract fun saveLastShownTime(timestamp: Long)
}
