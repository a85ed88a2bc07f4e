package app.tags2

import app.core2.AppCharsets
import com.sunraylabs.tags_for_promo.R
import crypto.CryptoParams
import org.json.JSONObject

/**
 * The app's keys: the content server's endpoints and paths, the search sources, the ad unit ids
 * and the sync timings. The values come from the raw resource keys.json that ships with the app.
 */
class TagKeyStore private constructor(val params: CryptoParams, private val json: JSONObject) {

    /** The timings, in ms, that the settings read through ServiceLocator.getIntervals(). */
    var ratingFirstDelay = 0L
        private set
    var blnUpdateInterval = 0L
        private set
    var settingsUpdateInterval = 0L
        private set
    var appVersionCheckInterval = 0L
        private set
    var ratingInterval = 0L
        private set
    var isEnabled = false
        private set

    fun setTimeout(millis: Long) = apply { ratingFirstDelay = millis }
    fun setSyncInterval(millis: Long) = apply { blnUpdateInterval = millis }
    fun setUpdateInterval(millis: Long) = apply { settingsUpdateInterval = millis }
    fun setRetryInterval(millis: Long) = apply { appVersionCheckInterval = millis }
    fun setCheckInterval(millis: Long) = apply { ratingInterval = millis }
    fun setEnabled(enabled: Boolean) = apply { isEnabled = enabled }

    /** An empty or missing value gives null. */
    private fun value(group: String, key: String): String? =
        json.optJSONObject(group)?.optString(key)?.takeIf { it.isNotEmpty() }

    fun prodEndpoint() = value("endpoints", "prod")
    fun privEndpoint() = value("endpoints", "priv")
    fun baseEndpoint() = value("endpoints", "base")
    fun mainEndpoint() = value("endpoints", "main")
    fun configUrl() = value("endpoints", "config")

    /** The document's url on an endpoint; null when the endpoint is null. */
    private fun url(endpoint: String?, path: String): String? =
        endpoint?.let { base -> value("paths", path)?.let { base + it } }

    fun sourcesUrl(endpoint: String?) = url(endpoint, "sources")
    fun categoriesUrl(endpoint: String?) = url(endpoint, "categories")
    fun sectionsUrl(endpoint: String?) = url(endpoint, "sections")
    fun bannedUrl(endpoint: String?) = url(endpoint, "banned")

    /** The cipher params of the search documents. */
    fun encryptionKey() = CryptoParams(value("search", "key") ?: "", value("search", "salt") ?: "")
    fun chunksSource() = value("search", "chunks")
    fun firebaseSource() = value("search", "firebase")

    fun charMap() = value("search", "charMap") ?: ""
    fun charSet() = value("search", "charSet") ?: ""

    val adMobAppId: String get() = value("ads", "admobApp") ?: ""
    fun adMobTestIds(): Array<String>? = json.optJSONObject("ads")?.optJSONArray("admobTestIds")
        ?.let { ids -> Array(ids.length()) { ids.getString(it) } }
    fun adMobBannerId() = value("ads", "admobBanner")
    fun adMobInterstitialId() = value("ads", "admobInterstitial")
    fun yandexBannerId() = value("ads", "yandexBanner")
    fun yandexInterstitialId() = value("ads", "yandexInterstitial")
    fun appLovinSdkKey() = value("ads", "applovinSdk")
    fun appLovinBannerId() = value("ads", "applovinBanner")
    fun appLovinInterstitialId() = value("ads", "applovinInterstitial")

    companion object {
        @JvmStatic
        fun create(params: CryptoParams): TagKeyStore {
            val text = AppCharsets.getInstance().context.resources.openRawResource(R.raw.keys)
                .bufferedReader().use { it.readText() }
            return TagKeyStore(params, JSONObject(text))
        }
    }
}
