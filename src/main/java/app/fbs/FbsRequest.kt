package app.fbs

import app.json.JsonModel
import app.net.ApiRequest
import org.json.JSONObject

/**
 * A storage server's answer that says where the document itself lies: its url and the headers to
 * send with it.
 */
class FbsRequest : JsonModel() {
    private var url: String? = null
    private val headers = LinkedHashMap<String, String>()

    override fun populate(json: JSONObject) {
        url = json.optString("url").takeIf { it.isNotEmpty() }
        json.optJSONObject("headers")?.let { h -> h.keys().forEach { headers[it] = h.getString(it) } }
    }

    /** A missing url leaves the request's own. */
    fun applyRequest(request: ApiRequest) {
        url?.let { request.url = it }
        headers.forEach { (name, value) -> request.addHeader(name, value) }
    }
}
