package app.detection

import app.json.JsonModel
import app.json.JsonParser
import app.json.Mergeable
import org.json.JSONArray
import org.json.JSONObject

/**
 * Five optional string lists stored under the keys "kls", "lbs", "ast", "rws" and "fls".
 *
 * A list that is null is left out when serialized.
 */
class NameLists : JsonModel(), Mergeable<NameLists> {
    /** Values stored under "kls". */
    var classNames: Array<String>? = null

    /** Values stored under "lbs". */
    var labelNames: Array<String>? = null

    /** Values stored under "ast". */
    var assetNames: Array<String>? = null

    /** Values stored under "rws". */
    var rowNames: Array<String>? = null

    /** Values stored under "fls". */
    var fileNames: Array<String>? = null

    override fun populate(obj: JSONObject) {
        // All five keys are optional; optJSONArray returns null for a missing key or a non-array
        // value.
        val classArr = obj.optJSONArray("kls")
        val labelArr = obj.optJSONArray("lbs")
        val assetArr = obj.optJSONArray("ast")
        val rowArr = obj.optJSONArray("rws")
        val fileArr = obj.optJSONArray("fls")

        classNames = JsonParser.parseStringArray(classArr)
        labelNames = JsonParser.parseStringArray(labelArr)
        assetNames = JsonParser.parseStringArray(assetArr)
        rowNames = JsonParser.parseStringArray(rowArr)
        fileNames = JsonParser.parseStringArray(fileArr)
    }

    override fun toJsonObject(): JSONObject {
        val obj = JSONObject()
        // Only non-null lists are written. An empty array still produces "[]", so a null list and
        // an empty list serialize, and hash, differently.
        classNames?.let { obj.put("kls", JSONArray(it)) }
        labelNames?.let { obj.put("lbs", JSONArray(it)) }
        assetNames?.let { obj.put("ast", JSONArray(it)) }
        rowNames?.let { obj.put("rws", JSONArray(it)) }
        fileNames?.let { obj.put("fls", JSONArray(it)) }
        return obj
    }

    /** Hash of the serialized JSON form. */
    fun contentHash(): Int = toJsonObject().toString().hashCode()

    /**
     * Each list is replaced by the other's, nulls included, so a list that is null in other is
     * cleared here rather than kept. A null other leaves this object unchanged.
     */
    override fun mergeWith(other: NameLists?) {
        if (other != null) {
            classNames = other.classNames
            labelNames = other.labelNames
            assetNames = other.assetNames
            rowNames = other.rowNames
            fileNames = other.fileNames
        }
    }

    companion object {}
}
