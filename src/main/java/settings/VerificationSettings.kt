/*
 * Holds a name-list model and five parameter models parsed from nested JSON objects, and overlays
 * a later configuration onto this one field by field.
 */
package settings

import app.detection.NameLists
import app.json.JsonModel
import app.json.JsonParser
import app.json.Mergeable
import app.json.StoredJsonModel
import app.json.mergeOrReplace
import org.json.JSONObject

class VerificationSettings : JsonModel(), Mergeable<VerificationSettings> {
    var mds: NameLists? = null
        private set
    var mnParams: StoredJsonModel? = null
        private set
    var infParams: StoredJsonModel? = null
        private set
    var jkParams: StoredJsonModel? = null
        private set
    var lgParams: StoredJsonModel? = null
        private set
    var blnParams: StoredJsonModel? = null
        private set

    /**
     * If parseModel yields null for a missing key, that field stays null, and mergeWith treats it
     * as nothing to apply.
     */
    override fun populate(json: JSONObject) {
        mds = JsonParser.parseModel(json, "mds", NameLists::class.java)
        mnParams = JsonParser.parseModel(json, "mnPrm", StoredJsonModel::class.java)
        infParams = JsonParser.parseModel(json, "infPrm", StoredJsonModel::class.java)
        jkParams = JsonParser.parseModel(json, "jkPrm", StoredJsonModel::class.java)
        lgParams = JsonParser.parseModel(json, "lgPrm", StoredJsonModel::class.java)
        blnParams = JsonParser.parseModel(json, "blnPrm", StoredJsonModel::class.java)
    }

    /**
     * mds is combined through mergeOrReplace. Each parameter model is swapped whole for the
     * incoming one when present and is never merged inside, so a partial incoming parameter object
     * drops keys the held one had.
     */
    override fun mergeWith(other: VerificationSettings?) {
        if (other == null) return
        mds = mergeOrReplace(mds, other.mds)
        if (other.mnParams != null) {
            mnParams = other.mnParams
        }
        if (other.infParams != null) {
            infParams = other.infParams
        }
        if (other.jkParams != null) {
            jkParams = other.jkParams
        }
        if (other.lgParams != null) {
            lgParams = other.lgParams
        }
        if (other.blnParams != null) {
            blnParams = other.blnParams
        }
    }
}
