package app.data

import app.json.JsonValue
import org.json.JSONObject

/**
 * The http words source's keys, read from the JSON text given to withKeys: the request url and
 * the header value. They cannot be written back, because fillJson always throws.
 */
open class ServerConfigBuilder : JsonValue() {
    private var value: String = ""
        set(value) {
            field = value
            notifyChanged()
        }

    private val urlName = "1"
    var url: String? = null
        private set

    private val headerValueName = "2"
    var headerValue: String? = null
        private set

    override fun populate(json: JSONObject) {
        // A missing key leaves its value null.
        url = if (json.has(urlName)) json.getString(urlName) else null
        headerValue = if (json.has(headerValueName)) json.getString(headerValueName) else null
    }

    override fun fillJson(json: JSONObject): Unit = throw AbstractMethodError()

    override fun getValueText() = value

    fun withKeys(value: String): ServerConfigBuilder {
        this.value = value
        return this
    }

    /** True when the keys give a url. */
    fun build(): Boolean = !url.isNullOrEmpty()
}
