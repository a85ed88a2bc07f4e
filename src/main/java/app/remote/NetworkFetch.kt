/*
 * Fetches a response body, decrypts it and parses it into the model class, for subclasses that
 * need decoded payloads.
 */
package app.remote

import app.core2.AppCharsets
import app.json.JsonModel
import app.json.JsonParser
import app.net.ApiRequest

abstract class NetworkFetch<T : JsonModel> internal constructor(
    clazz: Class<T>,
    url: String
) : BaseFetch<T>(clazz, url) {

    open fun fetchNetwork(
        clazz: Class<T>,
        request: ApiRequest
    ): T? {
        // An offline request returns null without any network call, and both subscribing
        // subclasses report that null as an error.
        return if (!request.isOffline) {
            var body = fetchBody(request)
            val url = request.url
            // "_jaz" urls are decoded with a separate codec
            body = if (url.contains("_jaz")) {
                AppCharsets.getInstance().encryption.jazCodec.decrypt(body)
            } else {
                AppCharsets.getInstance().encryption.defaultCodec.decrypt(body)
            }
            JsonParser.parse(body, clazz)
        } else null
    }
}
