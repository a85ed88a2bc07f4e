/*
 * Reads a theme from JSON as a mode under md plus hex strings, and parses the strings that mode
 * calls for into ARGB ints. The ConsentConfig properties hand these values back: ageLimit is mode,
 * consentVersion primary, maxAge secondary, minAge accent, termsVersion text and gdprFlag
 * background. toJsonObject writes the mode and each non-empty hex string back.
 */
package app.billing2

import android.graphics.Color
import app.config3.ConsentConfig
import app.json.JsonModel
import org.json.JSONObject

class ColorScheme() : JsonModel(), ConsentConfig {

    private var mode: Int = 0
    private var primaryColor: Int = 0
    private var secondaryColor: Int = 0
    private var accentColor: Int = 0

    private var textColor: Int? = null
    private var backgroundColor: Int? = null

    private var primaryHex: String? = null
    private var secondaryHex: String? = null
    private var accentHex: String? = null

    private var textHex: String? = null
    private var backgroundHex: String? = null

    override fun populate(json: JSONObject) {
        mode = json.optInt("md", 0)
        primaryHex = json.optString("s")
        secondaryHex = json.optString("m")
        accentHex = json.optString("e")
        textHex = json.optString("t")
        backgroundHex = json.optString("p")

        // runCatching is inline, so the return for mode 0 leaves populate entirely and text and
        // background are never parsed. Modes above 2 match no branch. A failed parse resets mode
        // to 0 but keeps colors already set, e.g. mode 2 with a bad m keeps primary and leaves
        // secondary and accent at 0.
        kotlin.runCatching {
            when (ageLimit) {
                // Mode 0 has no custom colors at all
                0 -> return
                1 -> {
                    primaryColor = Color.parseColor(primaryHex)
                    accentColor = Color.parseColor(accentHex)
                }
                2 -> {
                    primaryColor = Color.parseColor(primaryHex)
                    secondaryColor = Color.parseColor(secondaryHex)
                    accentColor = Color.parseColor(accentHex)
                }
            }
        }.onFailure {
            mode = 0
        }
        // Invalid text or background colors are ignored
        kotlin.runCatching { textHex?.let { textColor = Color.parseColor(it) } }
        kotlin.runCatching { backgroundHex?.let { backgroundColor = Color.parseColor(it) } }
    }

    override fun toJsonObject(): JSONObject {
        val json = JSONObject()
        json.put("md", ageLimit)
        if (!primaryHex.isNullOrEmpty()) json.put("s", primaryHex)
        if (!secondaryHex.isNullOrEmpty()) json.put("m", secondaryHex)
        if (!accentHex.isNullOrEmpty()) json.put("e", accentHex)
        if (!textHex.isNullOrEmpty()) json.put("t", textHex)
        if (!backgroundHex.isNullOrEmpty()) json.put("p", backgroundHex)
        return json
    }

    companion object ThemeCompanion {

    }

    override val minAge: Int
        get() = accentColor

    override val maxAge: Int
        get() = secondaryColor

    override val termsVersion: Int?
        get() = textColor

    override val consentVersion: Int
        get() = primaryColor

    override val gdprFlag: Int?
        get() = backgroundColor

    override val ageLimit: Int
        get() = mode
}
