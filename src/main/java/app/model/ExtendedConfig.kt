/*
 * Reads a label, three optional strings and a flag from numeric JSON keys and carries a separate
 * value text set through withValue, which calls notifyChanged.
 */
package app.model

import app.json.JsonValue
import org.json.JSONObject

open class ExtendedConfig : JsonValue() {
    private val labelName = "1"
    private var label = ""

    private val secondaryName = "2"
    var secondary: String? = null
        private set

    private val tertiaryName = "3"
    var tertiary: String? = null
        private set

    private val quaternaryName = "4"
    var quaternary: String? = null
        private set

    private val flagName = "5"
    var isFlag: Boolean = false
        private set

    private var value: String = ""
        set(value) {
            field = value
            notifyChanged()
        }

    /**
     * After this call the three strings are empty rather than null when their keys are missing,
     * and the flag defaults to false.
     */
    override fun populate(jsonObject: JSONObject) {
        label = jsonObject.optString(labelName)
        secondary = jsonObject.optString(secondaryName)
        tertiary = jsonObject.optString(tertiaryName)
        quaternary = jsonObject.optString(quaternaryName)
        isFlag = jsonObject.optBoolean(flagName)
    }

    override fun fillJson(jsonObject: JSONObject): Unit = throw AbstractMethodError()

    /**
     * Empty until withValue has been called.
     */
    override fun getValueText(): String = value

    fun withValue(value: String): ExtendedConfig {
        this.value = value
        return this
    }

    /**
     * Shows only the private label and the flag, for example "main, true".
     */
    override fun toString(): String {
        return "$label, $isFlag"
    }
}
