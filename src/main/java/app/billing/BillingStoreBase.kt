/*
 * Keeps a map of placements keyed by id, built from the default array and then overlaid with the
 * catalog's items, and indexes their SKUs into a subscription set and an in-app set.
 * initPlacements fills everything once, and reloadPlacements rebuilds it from the same two
 * sources. reloadPlacements only includes defaults after initPlacements has run. Most product and
 * SKU queries forward straight to repository. offer and the premium, trial and active flags read
 * prefs instead.
 */
package app.billing

import androidx.collection.ArraySet
import app.billing2.Catalog
import app.billing2.Entitlement
import app.billing2.Entitlement2
import app.billing2.ProductSource
import app.billing2.Purchase2
import app.billing2.SkuDetails2
import app.billing2.WebOffer
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the known placements with their SKUs and delegates state queries
 * to [prefs] and [repository].
 */
abstract class BillingStoreBase(
        protected val prefs:Catalog = PlacementSettings(),
        protected val repository: BillingRepository = DefaultRepository(),
) : ProductSource, BillingRepository {

    /**
     * ConcurrentHashMap rejects null keys and values, which is why default ids are forced with !!
     * below.
     */
    val placements: MutableMap<String, Purchase2> = ConcurrentHashMap()

    /**
     * Both sets are rebuilt by indexSkus from placements and are plain ArraySets, not concurrent
     * collections.
     */
    val subscriptionSkus = ArraySet<String>()
    val inAppSkus = ArraySet<String>()

    /**
     * Stays null until initPlacements runs, so it doubles as the run-once guard.
     */
    private var defaultPlacements:Array<Purchase2>? = null


    /**
     *
     * Index SKU purchases to fast access
     *
     */
    private fun indexSkus(map: Map<String, Purchase2>?) {
        // A null map leaves both sets unchanged.
        if (map == null) return
        for (next in map.entries) {
            val placement = next.value
            val skus = placement.skus
            // A placement that is both subscription and in-app puts its SKUs into both sets. Null
            // or empty SKU lists add nothing.
            if (skus != null && skus.isNotEmpty()) {
                if (placement.isSubscription) subscriptionSkus.addAll(skus)
                if (placement.isInApp) inAppSkus.addAll(skus)
            }
        }
    }


    fun initPlacements(defaultPlacements:Array<Purchase2>) {
        // Later calls are ignored, even with a different array.
        if(this.defaultPlacements == null) {
            this.defaultPlacements = defaultPlacements
            for (p in defaultPlacements) {
                // A null id throws here. A later default with the same id replaces the earlier
                // one.
                placements[p.id!!] = p
            }

            // Catalog items go in after defaults, so an item with a default's id replaces that
            // default. Null items are skipped.
            prefs.items.forEach { item ->
                item?.let { placements[it.id] = it }
            }
            indexSkus(placements)
        }
    }


    /**
     * The map and sets are cleared first so entries no longer in either source do not remain.
     */
    protected fun reloadPlacements() {
        placements.clear()
        inAppSkus.clear()
        subscriptionSkus.clear()

        // If initPlacements never ran, only catalog items are loaded.
        defaultPlacements?.forEach { p->
            placements[p.id!!] = p
        }

        prefs.items.forEach { item->
            item?.let { placements[it.id] = it }
        }

        indexSkus(placements)
    }


    override fun isSkuKnown(sku: String): Boolean {
        return repository.isSkuKnown(sku)
    }

    override val offer: WebOffer?
        get() = prefs.offer


    override fun updateSkuDetails(details: Collection<SkuDetails2>?) {
        repository.updateSkuDetails(details)
    }


    override fun filterProducts(subs: Collection<Entitlement>?): List<Entitlement> {
        return repository.filterProducts(subs)
    }


    override fun applyState(builder: Entitlement2.EntitlementBuilder, subs: Set<String>) {
        repository.applyState(builder,subs)
    }


    override fun getProducts(): MutableMap<String, Entitlement> {
        return repository.getProducts()
    }

    override fun updateStates(builders: MutableCollection<Entitlement2.EntitlementBuilder>?, subs: MutableSet<String>) {
        repository.updateStates(builders,subs)
    }


    override fun getProduct(productId: String): Entitlement2? {
        return repository.getProduct(productId,)
    }


    override fun containsProduct(entitlement: Entitlement?): Boolean {
        return repository.containsProduct(entitlement, )
    }


    override fun isPurchased(sku: String): Boolean {
        return repository.isPurchased(sku)
    }


    override fun updateEntitlements(purchase: Set<Entitlement2>?, pending: Set<Entitlement2>?) {
        repository.updateEntitlements(purchase,pending)
    }

    override fun getSkuDetails(): MutableMap<String, SkuDetails2> {
        return repository.getSkuDetails()
    }


    override val type: String
        get() = repository.type

    /**
     * Comparing with true maps a null flag to false, so these getters never return null.
     */
    override val isPremium: Boolean?
        get() = prefs.isPremium == true

    override val isTrial: Boolean?
        get() = prefs.isTrial == true

    override val isActive: Boolean?
        get() = prefs.isActive == true

}
