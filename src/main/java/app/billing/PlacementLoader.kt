package app.billing

import app.products.Placement
import app.products.SkuDetailsUnit
import app.task.CoroutineTask
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap

abstract class PlacementLoader(private val callable: Callable<Array<Placement>>) :
    CoroutineTask<BillingState>(), BillingState {

    private val placementCache = ConcurrentHashMap<Int, Boolean>()

    override fun getTag(): String = "prs_tsk"

    /**
     * Placements are initialized before the cache is saved; the task returns itself as the
     * resulting state.
     */
    override suspend fun doInBackground(): BillingState? {
        val placements = callable.call()
        BillingManager.store.initPlacements(placements)
        saveCache(placementCache)
        return this
    }

    override val knownSkuDetails: Map<String, SkuDetailsUnit>
        get() = BillingManager.store.getSkuDetails()

    /**
     * Memoizes computeEntitlement per id; the check and put are separate, so concurrent calls for
     * one id may compute it more than once and the last write wins.
     */
    override fun isFeatureSupported(id: Int): Boolean {
        var supported = placementCache[id]
        if (supported == null) {
            supported = computeEntitlement(id)
            placementCache[id] = supported
        }
        return supported
    }

    override fun getProduct(placementId: String): Placement? {
        return BillingManager.store.getPlacements()[placementId]
    }

    fun isPlacementAvailable(placementId: String): Boolean {
        return BillingManager.store.hasPlacementSku(placementId)
    }

    override fun isReady(): Boolean = BillingManager.store.isUnlimited()

    override fun getSkuType(productId: String): Int {
        val product = BillingManager.store.getProduct(productId)
        // -1 for an unknown product is the sentinel that ProductCatalog.getQuantity checks.
        return product?.getQuantity() ?: -1
    }

    override fun isActive(): Boolean {
        // True for every state except 2.
        return state != 2
    }

    override fun getSkuLabel(placementId: String): String? {
        return BillingManager.store.findSkuForPlacement(placementId)
    }

    protected abstract fun computeEntitlement(id: Int): Boolean

    protected abstract fun saveCache(entitlements: Map<Int, Boolean>)
}
