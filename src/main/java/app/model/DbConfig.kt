/*
 * Reads four connection strings from numeric JSON keys and carries a separate value text set
 * through withValue, which calls notifyChanged.
 */
package app.model

import app.json.JsonValue
import org.json.JSONObject

open class DbConfig : JsonValue() {
    private var value: String = ""
        set(value) {
            field = value
            notifyChanged()
        }

    private val apiKeyName = "1"
    lateinit var apiKey: String
        private set

    private val urlName = "2"
    lateinit var url: String
        private set

    private val dataSourceName = "3"
    lateinit var dataSource: String
        private set

    private val databaseName = "4"
    lateinit var database: String
        private set

    /**
     * optString gives an empty string for missing keys, so every lateinit field is set here;
     * isComplete throws if it is read before populate.
     */
    override fun populate(json: JSONObject) {
        apiKey = json.optString(apiKeyName)
        url = json.optString(urlName)
        dataSource = json.optString(dataSourceName)
        database = json.optString(databaseName)
    }

    override fun fillJson(json: JSONObject): Unit = throw AbstractMethodError()

    override fun getValueText() = value

    val isComplete: Boolean
            get() {
                return apiKey.isNotEmpty() && url.isNotEmpty() && dataSource.isNotEmpty() && database.isNotEmpty()
            }

    /**
     * Returns this so the call can be chained right after construction.
     */
    fun withValue(value: String): DbConfig {
        this.value = value
        return this
    }
}
