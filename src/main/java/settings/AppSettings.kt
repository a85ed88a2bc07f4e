/*
 * Holds a remotely delivered app configuration parsed from JSON and lets several such
 * configurations be layered into one. populate fills each field from its key, using -1 for missing
 * integers and null for missing strings, flags and nested models. mergeWith then copies in only
 * the incoming fields that differ from those defaults, so a later partial configuration updates
 * just what it carries. Nested models are merged through their own mergeWith when one is already
 * held, or adopted as they are, and the free-form values map is merged key by key.
 */
package settings

import app.json.JsonModel
import app.json.JsonParser
import app.json.Mergeable
import app.json.getBooleanOrNull
import app.json.optStringOr
import app.video.VideoSourceImpl
import com.fenlavo.ads.model.RemoteConfig
import org.json.JSONObject

class AppSettings : JsonModel(), Comparable<AppSettings>, Mergeable<AppSettings> {

    /**
     * -1 marks an unset integer here and in the other version and rating fields; mergeWith treats
     * -1 as absent, so a merge can never set a field back to -1.
     */
    var version: Int = -1
        private set

    private var status: String? = null

    var minAppVersion: Int = -1
        private set

    var actualAppVersion: Int = -1
        private set

    var minDataVersion: Int = -1
        private set

    var actualDataVersion: Int = -1
        private set

    private var typeDataVersion: Int = -1

    var packageName: String? = null
        private set

    var privacyPolicy: String? = null
        private set

    var tos: String? = null
        private set

    var bkgConsent: String? = null
        private set

    var frgConsent: String? = null
        private set

    var consent: String? = null
        private set

    var email: String? = null
        private set

    var website: String? = null
        private set

    var devPage: String? = null
        private set

    var payment: Boolean? = null
        private set

    var analytic: Boolean? = null
        private set

    var billing: ScanSettings? = null
        private set

    var ratingType: Int = -1
        private set

    var advertise: RemoteConfig? = null
        private set

    var campaign: Campaign? = null
        private set

    var vrf: VerificationSettings? = null
        private set

    var help: VideoSourceImpl? = null
        private set

    var values: MutableMap<String, Any>? = null
        private set

    /**
     * Reads every field afresh except values, which is replaced only when the key is present and
     * otherwise keeps any map already held.
     */
    override fun populate(json: JSONObject) {
        version = json.optInt("version", -1)
        // A missing status stays null, so merge keeps the status already held.
        status = json.optStringOr("status")
        minAppVersion = json.optInt("minAppVersion", -1)
        actualAppVersion = json.optInt("actualAppVersion", -1)
        minDataVersion = json.optInt("minDataVersion", -1)
        actualDataVersion = json.optInt("actualDataVersion", -1)
        typeDataVersion = json.optInt("typeDataVersion", -1)

        packageName = json.optStringOr("packageName")
        privacyPolicy = json.optStringOr("privacyPolicy")
        tos = json.optStringOr("tos")
        bkgConsent = json.optStringOr("bkgConsent")
        frgConsent = json.optStringOr("frgConsent")
        consent = json.optStringOr("consent")
        email = json.optStringOr("email")
        website = json.optStringOr("website")
        devPage = json.optStringOr("devPage")
        payment = json.getBooleanOrNull("payment")
        analytic = json.getBooleanOrNull("analytic")

        // If parseModel yields null for a nested object, the field stays null, and mergeWith later
        // reads that as nothing to apply.
        billing = JsonParser.parseModel(json, "billing", ScanSettings::class.java)
        ratingType = json.optInt("ratingType", -1)

        advertise = JsonParser.parseModel(json, "advertise", RemoteConfig::class.java)
        campaign = JsonParser.parseModel(json, "campaign", Campaign::class.java)
        vrf = JsonParser.parseModel(json, "vrf", VerificationSettings::class.java)
        help = JsonParser.parseModel(json, "help", VideoSourceImpl::class.java)

        if (json.has("values")) {
            // The cast throws ClassCastException when values is present but is not a JSON object,
            // and populate stops there, so setFieldSet is not reached.
            val jsonValues = json.get("values") as JSONObject
            values = JsonParser.toMap(jsonValues)
        }
        setFieldSet(true)
    }

    /**
     * Serialization produces an empty object; none of these fields are written back.
     */
    override fun toJsonObject() = JSONObject()

    /**
     * Returns the plain difference of versions: with 5 here and 3 in settings the result is 2, so
     * this one orders after; an unset -1 orders before any real version.
     */
    override fun compareTo(settings: AppSettings): Int {
        return (version - settings.version)
    }

    override fun toString(): String = "version=$version, status='$status"

    /**
     * A null configuration returns at once. For example, with version 3 held, an incoming version
     * 5 sets it to 5, while an incoming -1 from a missing key leaves 3. A null string likewise
     * keeps the held one, so a merge cannot clear a key.
     */
    override fun mergeWith(configuration: AppSettings?) {
        if (configuration == null) return

        if (configuration.version != -1) {
            version = configuration.version
        }

        if (configuration.status != null) {
            status = configuration.status
        }

        if (configuration.minAppVersion != -1) {
            minAppVersion = configuration.minAppVersion
        }

        if (configuration.actualAppVersion != -1) {
            actualAppVersion = configuration.actualAppVersion
        }

        if (configuration.minDataVersion != -1) {
            minDataVersion = configuration.minDataVersion
        }

        if (configuration.actualDataVersion != -1) {
            actualDataVersion = configuration.actualDataVersion
        }

        if (configuration.typeDataVersion != -1) {
            typeDataVersion = configuration.typeDataVersion
        }

        if (configuration.packageName != null) {
            packageName = configuration.packageName
        }

        if (configuration.privacyPolicy != null) {
            privacyPolicy = configuration.privacyPolicy
        }

        if (configuration.tos != null) {
            tos = configuration.tos
        }

        if (configuration.bkgConsent != null) {
            bkgConsent = configuration.bkgConsent
        }

        if (configuration.frgConsent != null) {
            frgConsent = configuration.frgConsent
        }

        if (configuration.consent != null) {
            consent = configuration.consent
        }

        if (configuration.email != null) {
            email = configuration.email
        }

        if (configuration.website != null) {
            website = configuration.website
        }

        if (configuration.devPage != null) {
            devPage = configuration.devPage
        }

        if (configuration.email != null) {
            email = configuration.email
        }

        if (configuration.payment != null) {
            payment = configuration.payment
        }

        if (configuration.analytic != null) {
            analytic = configuration.analytic
        }

        if (configuration.ratingType != -1) {
            ratingType = configuration.ratingType
        }

        // When a nested model is already held, the incoming one is merged into it, and
        // ScanSettings ignores a null there. Otherwise the incoming reference is taken over,
        // possibly null.
        if (billing != null) {
            billing?.mergeWith(configuration.billing)
        } else {
            this.billing = configuration.billing
        }

        if (advertise != null) {
            advertise?.mergeWith(configuration.advertise)
        } else {
            this.advertise = configuration.advertise
        }

        if (campaign != null) {
            campaign?.mergeWith(configuration.campaign)
        } else {
            this.campaign = configuration.campaign
        }

        if (vrf != null) {
            vrf?.mergeWith(configuration.vrf)
        } else {
            this.vrf = configuration.vrf
        }

        if (help != null) {
            help?.mergeWith(configuration.help)
        } else {
            this.help = configuration.help
        }

        mergeValues(configuration.values)
    }

    /**
     * A held null map is replaced by the incoming map object itself, not a copy, so later merges
     * put their entries into that same map.
     */
    private fun mergeValues(values: MutableMap<String, Any>?) {
        if (this.values == null) {
            this.values = values
        } else if (values != null) {
            // add or overwrite entries, skipping null keys
            for ((key, value) in values) {
                if (key != null) {
                    this.values?.put(key, value)
                }
            }
        }
    }

    companion object
}
