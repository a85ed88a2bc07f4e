/*
 * Adds a URL to the RuleBase display rules. The launch count and last shown time are kept in
 * AppCharsets preferences under pw_launch and pw_time, not in the JSON.
 */
package app.billing2

import app.core2.AppCharsets
import app.json.Mergeable
import app.rule.RuleBase
import org.json.JSONObject

open class WebOffer : RuleBase(), Mergeable<WebOffer> {

    var url: String? = null
        private set

    override fun populate(json: JSONObject) {
        super.populate(json)
        // A missing url is stored as an empty string, which toJsonObject then leaves out.
        url = json.optString("url")
    }

    override fun toJsonObject(): JSONObject {
        val json = super.toJsonObject()
        if (!url.isNullOrEmpty()) json.put("url", url)
        return json
    }

    override fun loadLaunchCount(): Int {
        return AppCharsets.getInstance().preferences.getInt("pw_launch", 0)
    }

    override fun loadLastShownTime(): Long {
        return AppCharsets.getInstance().preferences.getLong("pw_time", 0)
    }

    override fun saveLaunchCount(value: Int) {
        AppCharsets.getInstance().preferences.putInt("pw_launch", value)
    }

    override fun saveLastShownTime(timestamp: Long) {
        AppCharsets.getInstance().preferences.putLong("pw_time", timestamp)
    }

    /**
     * Overwrites intervals, show limit and URL with the other offer's values, even an empty URL. A
     * null other changes nothing.
     */
    override fun mergeWith(other: WebOffer?) {
        if (other == null) return
        launchInterval = other.launchInterval
        timeInterval = other.timeInterval
        maxShows = other.maxShows
        url = other.url
    }
}
