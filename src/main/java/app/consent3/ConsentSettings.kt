/*
 * Stores ConsentActions state as a JSON-backed config. fromJson and toJson map the fields to fixed
 * keys, with the consents map nested under "5", and the status is stored as its enum ordinal.
 */
package app.consent3

import app.json.ConfigBase
import app.json.mapToJson
import app.json.parseInt
import org.json.JSONObject

class ConsentSettings() : ConfigBase(), ConsentActions {

    override var version = -1

    override var isTermsOfUseAccepted = false

    override var age = -1

    private var status: ConsentStatus? = null

    override var consentStatus: ConsentStatus
        get() {
            // A null status is filled lazily through setUnknownStatus, so the getter never returns
            // null and the !! below holds.
            if (status == null) {
                setUnknownStatus()
            }
            return status!!
        }
        set(type) {
            status = type.checkType()
        }

    override var consents: MutableMap<Int, Boolean> = HashMap()

    /**
     * The field initializers above run before this block, so they cannot overwrite anything load()
     * assigns.
     */
    init {
        load()
    }

    override fun resetState() {
        reset()
    }

    override fun fromJson(json: JSONObject) {
        version = json.optInt("version", -1)
        isTermsOfUseAccepted = json.optBoolean("termsOfUseAccepted")
        age = json.optInt("age", -1)
        // A missing "consentStatus" key falls back to UNKNOWN's ordinal.
        status = ConsentStatus
            .values()[json.optInt("consentStatus", ConsentStatus.UNKNOWN.ordinal)].checkType()

        val json5 = json.optJSONObject("5")
        // The map is always replaced. A missing "5" object yields an empty map, not the previous
        // entries.
        consents = HashMap<Int, Boolean>().apply {
            json5?.let { obj ->
                obj.keys().forEach { key ->
                    val value = obj.optBoolean(key)
                    put(key.parseInt() as Int, value)
                }
            }
        }
    }

    override fun getStorageKey(): String {
        return (KEY_PREFIX + "NOsV2R554b")
    }

    override fun toJson(json: JSONObject) {
        json.put("version", version)
        json.put("termsOfUseAccepted", isTermsOfUseAccepted)
        json.put("age", age)
        // Read through the getter, so an unset status is written as UNKNOWN's ordinal.
        json.put("consentStatus", consentStatus.ordinal)
        json.put("5", consents.mapToJson())
    }
}
