/*
 * Parses the categories response, filling categories from its "categories" array through
 * JsonParser.parseList.
 */
package app.prefs

import app.json.JsonParser
import app.json.JsonModel
import org.json.JSONObject

/** The categories (and sections) response: {"categories": [CategoryDto, ...]}. */
class CategoriesResponse : JsonModel() {
    var categories: List<CategoryDto> = ArrayList()

    override fun populate(json: JSONObject) {
        // A missing array leaves the empty list, not null.
        json.optJSONArray("categories")?.let { categories = JsonParser.parseList(it, CategoryDto::class.java) }
    }
}
