package app.billing

import app.billing2.Entitlement
import app.products.SkuDetailsUnit
import app.products.StoreProduct
import app.products.StoreProduct.EntitlementBuilder
import app.error.AppRule

/**
 * Contract for the store that holds entitlements, store products and sku details, and applies
 * updates to them.
 */
interface BillingRepository {

    fun getType(): String

    fun containsProduct(entitlement: Entitlement?): Boolean

    fun filterProducts(entitlements: Collection<Entitlement?>?): MutableList<Entitlement?>?

    fun getProducts(): MutableMap<String?, Entitlement?>?

    fun getProduct(sku: String?): StoreProduct?

    fun isPurchased(sku: String?): Boolean

    /**
     * Non-null map of sku details keyed by sku string.
     */
    fun getSkuDetails(): MutableMap<String, SkuDetailsUnit>

    fun isSkuKnown(sku: String?): Boolean

    fun updateStates(
        intents: Collection<EntitlementBuilder?>?,
        supportedFeatures: MutableSet<String?>?
    ): Unit

    fun updateEntitlements(
        storeProducts: MutableSet<AppRule?>?,
        unknownPurchases: MutableSet<AppRule?>?
    ): Unit

    fun updateSkuDetails(skuDetails: Collection<SkuDetailsUnit?>?): Unit

    fun applyState(state: EntitlementBuilder?, supportedFeatures: MutableSet<String?>?): Unit
}
