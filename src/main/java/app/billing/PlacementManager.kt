package app.billing

import app.billing2.Entitlement2
import app.billing2.Ownership
import app.billing2.Purchase2

/**
 * Store of placements that decides which of their SKUs can be offered.
 */
object PlacementManager : BillingStoreBase() {


    fun addBuilder(builder: Entitlement2.EntitlementBuilder) {
        repository.applyState(builder,inAppSkus)
    }

    fun addBuilders(subs: MutableList<Entitlement2.EntitlementBuilder>?) {
        repository.updateStates(subs,inAppSkus)
    }


    /**
     *
     * Returns the placement registered under [id].
     *
     */
    fun getPlacement(id: String): Purchase2? {
        return placements[id]
    }


    /**
     *
     * Returns the first eligible sku of the placement, or null if there is none.
     *
     */
    open fun findSkuForPlacement(placementId: String): String? {
        // Gives the first eligible SKU in list order; an unknown id or a null SKU list gives null.
        val placement = getPlacement(placementId)
        if (placement != null) {
            val skus = placement.skus
            if (skus != null) {
                for (sku in skus) {
                    if (isEligible(sku)) return sku
                }
            }
        }
        return null
    }


    /**
     * Checks both sku sets and tells whether any of their skus is purchased.
     *
     */
    open val hasActiveSku: Boolean
        get() {
            // Subscription SKUs are checked first and the first purchased SKU ends the search;
            // with both sets empty the result is false.
            var res = false
            val subsIter = subscriptionSkus.iterator()
            while (subsIter.hasNext()) {
                res = isPurchased(subsIter.next())
                if (res) return res
            }
            val inIter = inAppSkus.iterator()
            while (inIter.hasNext()) {
                res = isPurchased(inIter.next())
                if (res) return res
            }
            return res
        }


    /**
     * Matches "unlimited" in any letter case.
     */
    val isUnlimited: Boolean
        get() = repository.type.equals("unlimited", ignoreCase = true)


    open fun hasPlacementSku(placementId: String): Boolean {
        val sequence = findSkuForPlacement(placementId)
        // An empty SKU string counts the same as no SKU.
        return !(sequence == null || sequence.isEmpty())
    }


    open fun isEligible(sku: String): Boolean {

        val skuKnown = isSkuKnown(sku)

        // isTrial is never null here, because its getter compares with true.
        if (isTrial!!) {

            val active = isPurchased(sku)
            //in trial a known sku is offered only while it is not purchased
            return if (skuKnown && !active) true else false
        }

        return skuKnown
    }


    /**
     * Apply changes in current purchases
     *
     * @param owned
     */
    fun applyUpdate(owned: Ownership?) {
        // Entitlements are updated and prefs copied before placements are rebuilt, so the rebuild
        // reads the new prefs items.
        repository.updateEntitlements(owned?.ownedItems,owned?.pendingItems)
        prefs.mergeWith(owned)
        reloadPlacements()
    }

}
