package app.billing4

import app.billing3.AdCache
import app.billing3.BillingTask
import app.config.AppConstants
import app.config2.AppConfig
import app.core2.AppCharsets
import app.core2.StorageCache
import app.json.JsonParser
import app.net.ApiRequest
import app.network.CacheStore
import app.task.CoroutineTask
import com.fenlavo.ads.model.RemoteConfig
import settings.AppSettings

/**
 * Fetches the runtime config when the settings say it is due: the app settings are merged into
 * [settings] and the ad config into [adCache]. Listeners get FORCE_SETTINGS after a fetch,
 * NOTIFICATION when nothing was fetched.
 */
class SyncTask(
    private val cacheStore: CacheStore,
    private val settings: AppConfig,
    @Suppress("UNUSED_PARAMETER") cache: StorageCache,
    private val adCache: AdCache,
    @Suppress("UNUSED_PARAMETER") billing: BillingTask<*>
) : CoroutineTask<SyncTask.SyncResponse>() {

    enum class SyncRequest { FORCE_SETTINGS, NOTIFICATION }

    class SyncResponse(val request: SyncRequest)

    /** Runs the sync again, unless it is running. */
    fun notifyPurchasesUpdated() {
        if (!isRunning()) start()
    }

    override suspend fun doInBackground(): SyncResponse {
        val url: String? = AppCharsets.getInstance().preferences.getString(AppConstants.CONFIG_URL_KEY, null)
        if (url.isNullOrEmpty() || !settings.isSettingsUpdateDue() || !cacheStore.isOnline(false)) {
            return SyncResponse(SyncRequest.NOTIFICATION)
        }
        val request = ApiRequest()
        request.method = "GET"
        request.url = url
        val body = cacheStore.execute(request).blockingGet()
        settings.mergeWith(JsonParser.parse(body, AppSettings::class.java))
        adCache.updateAd(JsonParser.parse(body, RemoteConfig::class.java))
        settings.postponeSettingsUpdate()
        return SyncResponse(SyncRequest.FORCE_SETTINGS)
    }
}
