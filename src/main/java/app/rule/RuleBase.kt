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

    /**
     * Counts this launch. A user's request always shows; otherwise the launches and the time since
     * the last show must reach their intervals. A show resets the launch count.
     */
    fun canShow(requested: Boolean): Boolean {
        val launches = loadLaunchCount() + 1
        val now = System.currentTimeMillis()
        val due = requested || (launches >= launchInterval && now - loadLastShownTime() >= timeInterval)
        saveLaunchCount(if (due) 0 else launches)
        if (due) saveLastShownTime(now)
        return due
    }

    abstract fun loadLaunchCount(): Int

    abstract fun loadLastShownTime(): Long

    abstract fun saveLaunchCount(value: Int)

    abstract fun saveLastShownTime(timestamp: Long)
}
