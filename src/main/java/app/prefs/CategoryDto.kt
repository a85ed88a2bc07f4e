package app.prefs

import app.json.JsonParser
import app.json.JsonModel
import org.json.JSONObject

/**
 * One category in the categories and sections responses:
 * {"type": "travel", "color": "#FF8800", "position": 3, "translation": {"en": "Travel"},
 *  "cards": [CardDto, ...], "sections": {"en": "topic1 topic2", ...}}.
 */
class CategoryDto : JsonModel() {
    @JvmField var type: String? = null
    @JvmField var color: String? = null
    @JvmField var position: Int = 0
    @JvmField var cards: MutableList<CardDto> = ArrayList()
    @JvmField var sections: MutableList<Section?>? = null
    private var translation = Translations()

    override fun populate(json: JSONObject) {
        type = json.optString("type", null)
        color = json.optString("color", null)
        position = json.optInt("position")
        translation = Translations.fromJson(json.optJSONObject("translation"))
        json.optJSONArray("cards")?.let { cards = JsonParser.parseList(it, CardDto::class.java) }
        sections = Section.parseSections(json)
    }

    fun getTranslation(): Translations = translation
}
