package app.billing4

import app.billing.BillingException
import app.billing.BillingListener
import app.billing.BillingState
import app.billing.ProductStatus
import app.billing3.AdCache
import app.billing3.BillingTask
import app.config.AppConstants
import app.config2.AppConfig
import app.core2.AppCharsets
import app.core2.StorageCache
import app.json.JsonParser
import app.net.ApiRequest
import app.network.CacheStore
import app.tags.TransferRepository
import app.task.CoroutineTask
import app.task.TaskExecutor
import app.task.TaskListener
import com.fenlavo.ads.model.RemoteConfig
import kotlinx.coroutines.CompletableDeferred
import settings.AppSettings
import settings.VerificationSettings
import java.util.concurrent.Callable

/**
 * Fetches the runtime config when the settings say it is due: the app settings are merged into
 * [settings], the ad config into [adCache] and the tag sources and social links into the tag
 * repository; then asks the billing client for the owned purchases. Listeners get FORCE_SETTINGS
 * after a fetch, NOTIFICATION when nothing was fetched.
 */
class SyncTask(
    private val cacheStore: CacheStore,
    private val settings: AppConfig,
    private val cache: StorageCache,
    private val adCache: AdCache,
    private val billing: BillingTask<*>,
    private val executor: TaskExecutor
) : CoroutineTask<SyncTask.SyncResponse>() {

    enum class SyncRequest { FORCE_SETTINGS, NOTIFICATION }

    class SyncResponse(val request: SyncRequest)

    /** Runs the sync again, unless it is running. */
    fun notifyPurchasesUpdated() {
        if (!isRunning()) start()
    }

    /**
     * The billing controller queries the client once and disposes itself when it has answered;
     * the billing task then runs again, so its answers (ads, premium features) follow the
     * purchases the client reported.
     */
    private suspend fun refreshPurchases() {
        val answered = CompletableDeferred<Unit>()
        billing.createBillingManager(object : BillingListener() {
            override fun onResults(data: ProductStatus) { answered.complete(Unit) }
            override fun onError(e: BillingException) { answered.complete(Unit) }
        }).start(true)
        answered.await()
        val reloaded = CompletableDeferred<Unit>()
        val listener = object : TaskListener<BillingState> {
            override fun onResult(result: BillingState) { reloaded.complete(Unit) }
        }
        billing.subscribe(listener)
        billing.runTask()
        reloaded.await()
        billing.unsubscribe(listener)
    }

    override suspend fun doInBackground(): SyncResponse = syncSettings().also { refreshPurchases() }

    private suspend fun syncSettings(): SyncResponse {
        val url: String? = AppCharsets.getInstance().preferences.getString(AppConstants.CONFIG_URL_KEY, null)
        if (url.isNullOrEmpty() || !settings.isSettingsUpdateDue() || !cacheStore.isOnline(false)) {
            return SyncResponse(SyncRequest.NOTIFICATION)
        }
        val request = ApiRequest()
        request.method = "GET"
        request.url = url
        val body = cacheStore.execute(request).blockingGet()
        val appSettings = JsonParser.parse(body, AppSettings::class.java)
        settings.mergeWith(appSettings)
        adCache.updateAd(JsonParser.parse(body, RemoteConfig::class.java))
        applyTagSources(body)
        appSettings?.vrf?.let(::storeVerification)
        settings.postponeSettingsUpdate()
        return SyncResponse(SyncRequest.FORCE_SETTINGS)
    }

    /** The repository stores the document's tag-source part; the sync goes on once it is applied. */
    private suspend fun applyTagSources(body: String) {
        val applied = CompletableDeferred<Unit>()
        TransferRepository.runOnExecutor(executor, Callable { JsonParser.parse(body, app.model.AppSettings::class.java)!! },
            object : TaskListener<app.model.AppSettings> {
                override fun onResult(result: app.model.AppSettings) { applied.complete(Unit) }
                override fun onError(e: Throwable) { applied.complete(Unit) }
            })
        applied.await()
    }

    /** The device checks' name lists and the checks' rules go to the cache, where RootDetector and Check read them. */
    private fun storeVerification(vrf: VerificationSettings) {
        vrf.mds?.let { cache.put("mds", it, false) }
        vrf.mnParams?.let { cache.put("mnPrm", it, false) }
        vrf.infParams?.let { cache.put("infPrm", it, false) }
        vrf.jkParams?.let { cache.put("jkPrm", it, false) }
        vrf.lgParams?.let { cache.put("lgPrm", it, false) }
        vrf.blnParams?.let { cache.put("blnPrm", it, false) }
    }
}
