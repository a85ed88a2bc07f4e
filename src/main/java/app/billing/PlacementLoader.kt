/*
 * Loads purchases off the main thread and hands them to PlacementManager, then answers billing
 * state queries by delegating to it. The delegating getters reflect loaded placements only after
 * doInBackground has run. Feature checks are memoized per id in a concurrent map, filled through
 * the subclass's computeEntitlement and persisted through saveCache.
 */
package app.billing

import app.billing2.Purchase2
import app.billing2.SkuDetails2
import app.task.CoroutineTask
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap

abstract class PlacementLoader(private val callable: Callable<Array<Purchase2>>) :
    CoroutineTask<BillingState>(), BillingState {

    private val placementCache = ConcurrentHashMap<Int, Boolean>()

    override fun taskName(): String = "prs_tsk"

    override suspend fun doInBackground(): BillingState {
        val placements = callable.call()
        PlacementManager.initPlacements(placements)
        // Only the ids that isFeatureSupported has already memoized at this point are saved.
        saveCache(placementCache)
        return this
    }

    override fun getKnownSkuDetails(): Map<String, SkuDetails2> = PlacementManager.getSkuDetails()

    override fun isFeatureSupported(id: Int): Boolean {
        // Lookup and store are separate steps, so two threads can both compute the same id, and
        // the later put is the one that stays.
        var supported = placementCache[id]
        if (supported == null) {
            supported = computeEntitlement(id)
            placementCache[id] = supported
        }
        return supported
    }

    override fun getProduct(placementId: String): Purchase2? {
        return PlacementManager.placements[placementId]
    }

    fun isPlacementAvailable(placementId: String): Boolean {
        return PlacementManager.hasPlacementSku(placementId)
    }

    override fun isReady(): Boolean = PlacementManager.isUnlimited

    override fun getSkuType(productId: String): Int {
        val product = PlacementManager.getProduct(productId)
        // -1 means no product is known; ProductCatalog.getQuantity treats -1 as unknown and falls
        // back to the sku's subscription period.
        return product?.remainingDays ?: -1
    }

    fun isActive(): Boolean {
        return state != 2
    }

    override fun getSkuLabel(placementId: String): String? {
        return PlacementManager.findSkuForPlacement(placementId)
    }

    protected abstract fun computeEntitlement(id: Int): Boolean

    protected abstract fun saveCache(entitlements: Map<Int, Boolean>)
}
