package app.billing

import app.billing2.Entitlement
import app.billing2.Entitlement2
import app.billing2.SkuDetails2
import app.error.AppRule
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps in memory what the billing client reported: the owned purchases, the entitlements built
 * from the purchase history and the sku details, each keyed by sku. A sku counts as purchased
 * only through an owned purchase or an entitlement with days left.
 */
class DefaultRepository : BillingRepository {

    private val products = ConcurrentHashMap<String, Entitlement>()
    private val states = ConcurrentHashMap<String, Entitlement2>()
    private val skuDetails = ConcurrentHashMap<String, SkuDetails2>()
    private val ownedRules = mutableSetOf<AppRule>()
    private val pendingRules = mutableSetOf<AppRule>()

    override val type: String
        get() = "default"

    override fun containsProduct(entitlement: Entitlement?): Boolean =
        entitlement != null && entitlement.sku.isNotEmpty() && entitlement.isPurchased

    /** Keeps the purchased ones, which replace the owned purchases known before. */
    override fun filterProducts(entitlements: Collection<Entitlement>?): List<Entitlement> {
        val out = entitlements.orEmpty().filter { containsProduct(it) }
        products.clear()
        out.forEach { products[it.sku] = it }
        return out
    }

    override fun getProducts(): MutableMap<String, Entitlement> = products

    override fun getProduct(sku: String): Entitlement2? = states[sku]

    override fun isPurchased(sku: String): Boolean =
        products[sku]?.isPurchased == true || (states[sku]?.remainingDays ?: 0) > 0

    override fun getSkuDetails(): MutableMap<String, SkuDetails2> = skuDetails

    override fun isSkuKnown(sku: String): Boolean = products.containsKey(sku) || states.containsKey(sku)

    override fun updateStates(intents: MutableCollection<Entitlement2.EntitlementBuilder>?, supportedFeatures: MutableSet<String>) {
        intents?.forEach { applyState(it, supportedFeatures) }
    }

    override fun updateEntitlements(storeProducts: Set<AppRule>?, unknownPurchases: Set<AppRule>?) {
        ownedRules.clear()
        storeProducts?.let { ownedRules.addAll(it) }
        pendingRules.clear()
        unknownPurchases?.let { pendingRules.addAll(it) }
    }

    override fun updateSkuDetails(skuDetails: Collection<SkuDetails2>?) {
        skuDetails?.forEach { this.skuDetails[it.productId] = it }
    }

    /** Only skus of the given set are kept; a builder that builds nothing is dropped. */
    override fun applyState(state: Entitlement2.EntitlementBuilder, supportedFeatures: Set<String>) {
        if (state.productId in supportedFeatures) {
            state.build()?.let { states[it.productId] = it }
        }
    }
}
