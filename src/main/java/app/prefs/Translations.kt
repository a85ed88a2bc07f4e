package app.prefs

import org.json.JSONObject
import java.util.Locale

/**
 * Texts of one name by language code ("en" -> "Travel", "de" -> "Reisen"), as the content server
 * sends them in a "translation" object and as the database stores them (TranslationSerializer).
 */
class Translations : HashMap<String, String>() {

    /** The English text; it names the entry whatever the device language, so it serves as its key. */
    fun getKey(): String? = get("en")

    fun getName(): String? = get("en")

    /** The text in the device language, else the English one, else any; empty when there is none. */
    fun getLocalized(): String =
        get(Locale.getDefault().language) ?: get("en") ?: values.firstOrNull() ?: ""

    fun getText(): String = getLocalized()

    companion object {
        /** Null, empty or unparsable text gives an empty Translations. */
        @JvmStatic
        fun deserialize(json: String?): Translations = Translations().apply {
            if (!json.isNullOrEmpty()) {
                try {
                    val obj = JSONObject(json)
                    for (key in obj.keys()) put(key, obj.getString(key))
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }

        @JvmStatic
        fun fromJson(json: JSONObject?): Translations =
            deserialize(json?.toString())
    }
}
