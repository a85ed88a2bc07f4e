/*
 * Flattens every JSONObject found in any array under the "response" object into ResultEntry
 * instances, which accumulate in one list that getEntries returns live.
 */
package app.prefs

import app.json.JsonModel
import org.json.JSONObject

public class ResponseData: JsonModel() {

    private val entries = ArrayList<ResultEntry>()

    public override fun populate(json: JSONObject) {
        json.optJSONObject("response")?.let { obj ->
            val keys = obj.keys()
            while (keys.hasNext()) {
                // Keys whose value is not an array are skipped; an array element that is not a
                // JSONObject makes the cast throw.
                obj.optJSONArray(keys.next())?.let { arr ->
                    for (k2 in 0 until arr.length()) (arr[k2] as JSONObject).let { obj ->
                        val e = ResultEntry()
                        e.populate(obj)
                        entries.add(e)
                    }
                }
            }
        }
    }

    public override fun toJsonObject(): JSONObject = JSONObject()

    fun getEntries(): ArrayList<ResultEntry> {
        return entries
    }
}
