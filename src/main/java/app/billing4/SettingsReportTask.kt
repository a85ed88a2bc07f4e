package app.billing4

import app.config.AppConstants
import app.core2.KeyValueStore
import app.core2.LoadCallback
import app.net.ApiClient
import app.net.ApiRequest
import app.task.BaseTask
import crypto.AppEncryption
import org.json.JSONObject

/**
 * Sends the device info and the app options, encrypted with [cipher], to the config server named
 * in the preferences. Nothing is sent while no address is stored. Failures go to [callback].
 */
class SettingsReportTask(
    private val prefs: KeyValueStore,
    private val cipher: AppEncryption,
    private val deviceInfo: Any?,
    private val options: Any?,
    private val callback: LoadCallback
) : BaseTask<Throwable?>() {

    override fun doInBackground(): Throwable? = try {
        val url: String? = prefs.getString(AppConstants.CONFIG_URL_KEY, null)
        if (!url.isNullOrEmpty()) {
            val report = JSONObject()
                .put("device", deviceInfo?.toString())
                .put("options", options?.toString())
            val request = ApiRequest()
            request.method = "POST"
            request.url = url
            request.body = cipher.encrypt(report.toString())
            val response = ApiClient.get().execute(request)
            response.error?.let { throw it }
            if (response.code >= 400) throw RuntimeException("Network error - " + response.code)
        }
        null
    } catch (e: Throwable) {
        e
    }

    override fun onPostExecute(result: Throwable?) {
        super.onPostExecute(result)
        result?.let(callback::onError)
    }
}
