package com.fenlavo.ads.model

import app.json.Mergeable
import org.json.JSONArray
import org.json.JSONObject

/**
 * Raw `prm` and `queue` values of a single ad format in a remote config file; [AdFormat]
 * builds its runtime state from them when merging.
 */
class AdSlotConfig : BaseModel2(), Mergeable<AdSlotConfig> {
    var params: JSONObject? = null
        private set
    var queue: JSONArray? = null
        private set

    @Throws(Throwable::class)
    override fun populate(json: JSONObject) {
        // Each field becomes null when its key is absent or holds a different JSON type.
        params = json.optJSONObject("prm")
        queue = json.optJSONArray("queue")
    }

    @Throws(Throwable::class)
    override fun toJsonObject(): JSONObject {
        val json = JSONObject()
        try {
            // putOpt skips null values, so absent fields are not written.
            json.putOpt("prm", params)
            json.putOpt("queue", queue)
        } catch (ignored: Throwable) {
        }
        return json
    }

    override fun mergeWith(other: AdSlotConfig?) {
        if (other == null) return
        // Copies both fields, nulls included, so a key missing in other clears this one.
        params = other.params
        queue = other.queue
    }
}
