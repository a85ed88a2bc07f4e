package settings

import app.billing2.Ownership
import app.billing2.PurchaseItem
import app.billing2.WebOffer
import app.error.AppRule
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
    private var pls: List<PurchaseItem>? = null
    private var pwl: WebOffer? = null
    private var allowed: Set<AppRule>? = null
    private var banned: Set<AppRule>? = null

    override fun populate(json: JSONObject) {
        // Passed defaults differ per flag: true for showPercent, false for logFP and checkFP.
        showPercent = readNullableBoolean(json, "showPercent", true)
        logFP = readNullableBoolean(json, "logFP", false)
        checkFP = readNullableBoolean(json, "checkFP", false)

        // optJSONArray gives null when "pls" is missing or not an array, so the list stays null
        // and a later merge treats it as absent.
        pls = json.optJSONArray("pls")?.let { items ->
            JsonParser.parseList(items, PurchaseItem::class.java)
        }
        allowed = readModelSet(json, "allowed", AppRule::class.java)
        banned = readModelSet(json, "banned", AppRule::class.java)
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

    override fun isActive(): Boolean? = showPercent

    override fun isPremium(): Boolean? = logFP

    override fun isTrial(): Boolean? = checkFP

    override fun getItems(): List<PurchaseItem>? = pls

    override fun getOwnedItems(): Set<AppRule>? = allowed

    override fun getPendingItems(): Set<AppRule>? = banned

    override fun getOffer(): WebOffer? = pwl

    /**
     * Null fields in the incoming configuration never overwrite; the list and both sets are
     * replaced whole, not combined.
     */
    override fun merge(configuration: Ownership?) {
        if (configuration == null) return
        // boolean values
        if (configuration.isActive != null) showPercent = configuration.isActive
        if (configuration.isPremium != null) logFP = configuration.isPremium
        if (configuration.isTrial != null) checkFP = configuration.isTrial

        //list values
        if (configuration.items != null) pls = configuration.items
        if (configuration.ownedItems != null) allowed = configuration.ownedItems
        if (configuration.pendingItems != null) banned = configuration.pendingItems
        //model values
        if (pwl != null) {
            pwl?.merge(configuration.offer)
        } else {
            pwl = configuration.offer
        }
    }

    // endregion
}
