/*
 * Holds a persisted catalog configuration made of three flags, a list of purchase items and an
 * optional web offer. fromJson and toJson map it to short JSON keys, and mergeWith overwrites it
 * from an Inventory and then saves. The Catalog getters expose the fields under other names:
 * showPercent is read as isActive, logFP as isPremium and checkFP as isTrial.
 */
package app.billing

import app.json.ConfigBase
import app.json.JsonParser
import app.billing2.Catalog
import app.billing2.Inventory
import app.billing2.PurchaseItem
import app.billing2.WebOffer
import org.json.JSONArray
import org.json.JSONObject

class PlacementSettings : ConfigBase(), Catalog {

    private var logFP: Boolean? = null
    private var checkFP: Boolean? = null
    private var showPercent: Boolean? = null
    private var paywall: WebOffer? = null
    private var placements: MutableList<PurchaseItem>? = null

    init {
        load()
        showPercent = true
        logFP = false
        checkFP = false
    }

    override fun getStorageKey(): String = ConfigBase.KEY_PREFIX + "y9wycLU7Sn"

    override fun fromJson(json: JSONObject) {
        this.showPercent = json.optBoolean("showPercent", true)
        this.logFP = json.optBoolean("logFP", false)
        this.checkFP = json.optBoolean("checkFP", false)
        val placementsArray = json.optJSONArray("pls")
        // A missing "pls" array leaves placements null, and items then returns an empty list.
        this.placements = placementsArray?.let {
            JsonParser.parseList(
                it,
                PurchaseItem::class.java
            )
        }
        this.paywall = JsonParser.parseModel(
            json,
            "pwl",
            WebOffer::class.java
        )
    }

    override fun toJson(json: JSONObject) {
        // Values are written through the Catalog getters, so each key keeps its pairing with the
        // field that fromJson reads it into.
        json.put("showPercent", isActive)
        json.put("logFP", isPremium)
        json.put("checkFP", isTrial)
        val placementsArray: JSONArray = JsonParser.collectionToJsonArray(placements)
        // Empty or absent placements are left out of the JSON, and fromJson reads that back as
        // null.
        if (placementsArray.length() > 0) {
            json.put("pls", placementsArray)
        }
        if (offer != null) {
            json.put("pwl", offer!!.toJsonObject())
        }
    }

    override fun mergeWith(inventory: Inventory?) {
        if (inventory == null) {
            // A null inventory resets every field to the same defaults that fromJson uses for
            // missing keys.
            this.showPercent = true
            this.logFP = false
            this.checkFP = false
            this.placements = null
            this.paywall = null
        } else {
            this.showPercent = inventory.isActive
            this.logFP = inventory.isPremium
            this.checkFP = inventory.isTrial
            // Null entries in the inventory's items are dropped before the list is copied.
            this.placements = inventory.items.filterNotNull().toMutableList()
            this.paywall = inventory.offer
        }
        save()
    }

    override val offer: WebOffer? get() = paywall

    override val items: List<PurchaseItem?> get() = placements.orEmpty()

    override val isPremium: Boolean? get() = logFP

    override val isTrial: Boolean? get() = checkFP

    override val isActive: Boolean? get() = showPercent
}
