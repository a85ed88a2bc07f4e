/*
 * Holds the runtime state of one ad format: an enabling condition read from `prm` and a list of
 * AdNetwork values read from the `queue` string array. populate builds this state from JSON.
 * mergeWith rebuilds it from the raw values of an AdSlotConfig, and toJsonObject writes it back
 * under the same keys. isEnabled and supportsAdType answer against whichever state was set last.
 * Until a condition has been parsed, the format reports itself as disabled.
 */
package com.fenlavo.ads.model

import app.json.JsonModel.Dependency
import app.json.JsonParser
import app.json.Mergeable
import app.rule.CachedCondition
import app.rule.Condition.ConditionFactory
import app.rule.ConditionParser
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AdFormat(private val dependency: Dependency<ConditionFactory>) :
    BaseModel2(), Mergeable<AdSlotConfig> {

    private var params: ConditionParser? = null
    var adTypes: List<AdNetwork> = listOf()
        private set

    val isEnabled: Boolean
        get() {
            val parameters: CachedCondition = params ?: return false
            return parameters.isMatched()
        }

    @Throws(Throwable::class)
    override fun populate(json: JSONObject) {
        params =
            JsonParser.readDependentModel(json, "prm", ConditionParser::class.java, dependency)
        adTypes = parseAdTypes(json.optJSONArray("queue"))
    }

    private fun parseAdTypes(array: JSONArray?): List<AdNetwork> {
        val types: MutableList<AdNetwork> = ArrayList<AdNetwork>()
        // Unknown names, for which optType returns null, are dropped. A malformed entry ends the
        // loop but keeps the types already collected.
        if (array != null && array.length() != 0) {
            // Parsing AD types from the JSON array
            try {
                val count = array.length()
                for (i in 0 until count) {
                    val type =
                        AdNetwork.optType(array.getString(i))
                    if (type != null) types.add(type)
                }
            } catch (jsonException: JSONException) {
                // Parsing failed, ignore the error
            }
        }
        return types
    }

    @Throws(Throwable::class)
    override fun toJsonObject(): JSONObject {
        val json = JSONObject()
        try {
            if (params != null) json.put("prm", params!!.toJsonObject())
            var array: JSONArray? = null
            // An empty list puts a null value, and JSONObject.put with null removes the key, so
            // `queue` is then left out.
            if (adTypes.isNotEmpty()) {
                array = JSONArray()
                for (type in adTypes) array.put(type.name)
            }
            json.put("queue", array)
        } catch (ignored: Throwable) {
        }
        return json
    }

    /**
     * True if this format is enabled and [adType] is listed in its queue.
     */
    fun supportsAdType(adType: AdNetwork): Boolean {
        return isEnabled && adTypes.contains(adType)
    }

    override fun mergeWith(slotConfig: AdSlotConfig?) {
        // A null config keeps both the current condition and the current type list.
        if (slotConfig == null) return
        params =
            JsonParser.parse(slotConfig.params, ConditionParser::class.java, dependency)
        adTypes = parseAdTypes(slotConfig.queue)
    }
}
