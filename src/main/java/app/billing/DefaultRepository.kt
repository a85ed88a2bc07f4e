package app.billing

import app.billing2.Entitlement
import app.billing2.Entitlement2
import app.billing2.SkuDetails2
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps in memory what the billing client reported: the owned purchases and the sku details, each
 * keyed by sku, and the stored entitlements by product id. A sku counts as purchased only through
 * an owned purchase.
 */
class DefaultRepository : BillingRepository {

    private val products = ConcurrentHashMap<String, Entitlement>()
    private val states = ConcurrentHashMap<String, Entitlement2>()
    private val pending = ConcurrentHashMap<String, Entitlement2>()
    private val skuDetails = ConcurrentHashMap<String, SkuDetails2>()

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

    override fun getProduct(sku: String): Entitlement2? = states[sku] ?: pending[sku]

    override fun isPurchased(sku: String): Boolean = products[sku]?.isPurchased == true

    override fun getSkuDetails(): MutableMap<String, SkuDetails2> = skuDetails

    override fun isSkuKnown(sku: String): Boolean = products.containsKey(sku)

    override fun updateStates(intents: MutableCollection<Entitlement2.EntitlementBuilder>?, supportedFeatures: MutableSet<String>) {
        intents?.forEach { applyState(it, supportedFeatures) }
    }

    override fun updateEntitlements(storeProducts: Set<Entitlement2>?, unknownPurchases: Set<Entitlement2>?) {
        storeProducts?.forEach { states[it.productId] = it }
        unknownPurchases?.forEach { pending[it.productId] = it }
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
