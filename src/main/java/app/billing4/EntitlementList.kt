package app.billing4

import app.billing.PlacementLoader
import app.billing.PlacementManager
import app.billing2.Purchase2
import java.util.concurrent.Callable

/**
 * Loads the placements the callable gives. A paid feature is on only while one of the known skus
 * is purchased, as the billing client reported it.
 */
class EntitlementList(callable: Callable<Array<Purchase2>>) : PlacementLoader(callable) {

    override fun computeEntitlement(id: Int): Boolean = PlacementManager.hasActiveSku

    /**
     * The answers are kept in memory only: each run of the task drops them, so they are asked
     * again from the purchases the billing client reported last.
     */
    override fun saveCache(entitlements: Map<Int, Boolean>) {
        (entitlements as MutableMap).clear()
    }
}
