/*
 * Declares a store of entitlements and SKU details that can be looked up by SKU or entitlement.
 * Its update methods replace or apply that state from purchase intents, store products and SKU
 * detail lists.
 */
package app.billing

import app.billing2.Entitlement
import app.billing2.SkuDetails2
import app.billing2.Entitlement2
import app.billing2.Entitlement2.EntitlementBuilder

interface BillingRepository {

    val type: String

    fun containsProduct(entitlement: Entitlement?): Boolean

    fun filterProducts(entitlements: Collection<Entitlement>?): List<Entitlement>

    fun getProducts(): MutableMap<String, Entitlement>

    fun getProduct(sku: String): Entitlement2?

    fun isPurchased(sku: String): Boolean

    fun getSkuDetails(): MutableMap<String, SkuDetails2>

    fun isSkuKnown(sku: String): Boolean

    fun updateStates(
        intents: MutableCollection<EntitlementBuilder>?,
        supportedFeatures: MutableSet<String>
    ): Unit

    /**
     * Both sets are nullable, so a caller can pass no store products or no unknown purchases.
     */
    fun updateEntitlements(
        storeProducts: Set<Entitlement2>?,
        unknownPurchases: Set<Entitlement2>?
    ): Unit

    fun updateSkuDetails(skuDetails: Collection<SkuDetails2>?): Unit

    fun applyState(state: EntitlementBuilder, supportedFeatures: Set<String>): Unit
}
