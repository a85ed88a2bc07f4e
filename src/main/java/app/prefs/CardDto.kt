package app.prefs

import app.json.JsonModel
import org.json.JSONObject

/**
 * One card of a category in the categories response:
 * {"position": 2, "language": "en", "tags": "#travel #beach", "translation": {"en": "Beach"}}.
 */
class CardDto : JsonModel() {
    @JvmField var position: Int = 0
    @JvmField var language: String? = null
    /** Tags separated by single spaces; the sync may filter them before they are stored. */
    @JvmField var tags: String = ""
    private var translation = Translations()

    override fun populate(json: JSONObject) {
        position = json.optInt("position")
        language = json.optString("language", null)
        tags = json.optString("tags")
        translation = Translations.fromJson(json.optJSONObject("translation"))
    }

    fun getTranslation(): Translations = translation

    /**
     * The English text with the language appended, the same key a stored card gives
     * (CardModel.getTranslationKey), so a favourite card is found again after a sync; null when
     * either part is empty.
     */
    fun getEnglishText(): String? {
        val key = translation.getKey()
        return if (!key.isNullOrEmpty() && !language.isNullOrEmpty()) key + language else null
    }
}
