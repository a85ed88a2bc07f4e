package settings

import app.billing2.Entitlement2
import app.billing2.Ownership
import app.billing2.PurchaseItem
import app.billing2.WebOffer
import app.json.JsonModel
import app.json.JsonParser
import org.json.JSONObject

/**
 * toJsonObject always returns an empty object, so none of these fields survive serialization.
 */
class ScanSettings : JsonModel(), Ownership {

    private var showPercent: Boolean? = null
    private var logFP: Boolean? = null
    private var checkFP: Boolean? = null
    private var pls: List<PurchaseItem?>? = null
    private var pwl: WebOffer? = null
    private var allowed: Set<Entitlement2>? = null
    private var banned: Set<Entitlement2>? = null

    override fun populate(json: JSONObject) {
        // Passed defaults differ per flag: true for showPercent, false for logFP and checkFP.
        showPercent = readNullableBoolean(json, "showPercent", true)
        logFP = readNullableBoolean(json, "logFP", false)
        checkFP = readNullableBoolean(json, "checkFP", false)

        // optJSONArray gives null when "pls" is missing or not an array, so the list stays null,
        // reads as empty and a later merge treats it as absent.
        pls = json.optJSONArray("pls")?.let { items ->
            JsonParser.parseList(items, PurchaseItem::class.java)
        }
        allowed = readModelSet(json, "allowed", Entitlement2::class.java)
        banned = readModelSet(json, "banned", Entitlement2::class.java)
        pwl = JsonParser.parseModel(json, "pwl", WebOffer::class.java)
    }

    override fun toJsonObject(): JSONObject = JSONObject()

    fun setCheckFP(checkFP: Boolean?) {
        this.checkFP = checkFP
    }

    fun setLogFP(logFP: Boolean?) {
        this.logFP = logFP
    }

    fun setShowPercent(showPercent: Boolean?) {
        this.showPercent = showPercent
    }

    // region Ownership

    override val isActive: Boolean? get() = showPercent

    override val isPremium: Boolean? get() = logFP

    override val isTrial: Boolean? get() = checkFP

    override val items: List<PurchaseItem?> get() = pls.orEmpty()

    override val ownedItems: Set<Entitlement2> get() = allowed.orEmpty()

    override val pendingItems: Set<Entitlement2> get() = banned.orEmpty()

    override val offer: WebOffer? get() = pwl

    /**
     * Null flags and an empty list or set in the incoming configuration never overwrite; the list
     * and both sets are replaced whole, not combined.
     */
    override fun mergeWith(configuration: Ownership?) {
        if (configuration == null) return
        // boolean values
        if (configuration.isActive != null) showPercent = configuration.isActive
        if (configuration.isPremium != null) logFP = configuration.isPremium
        if (configuration.isTrial != null) checkFP = configuration.isTrial

        //list values
        if (configuration.items.isNotEmpty()) pls = configuration.items
        if (configuration.ownedItems.isNotEmpty()) allowed = configuration.ownedItems
        if (configuration.pendingItems.isNotEmpty()) banned = configuration.pendingItems
        //model values
        if (pwl != null) {
            pwl?.mergeWith(configuration.offer)
        } else {
            pwl = configuration.offer
        }
    }

    // endregion
}
