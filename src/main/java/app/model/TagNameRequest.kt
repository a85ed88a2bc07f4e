/*
 * Base for requests parsed from JSON that hold a count under key 1 and tag names under key 2.
 * getTagNames hands out a new ArrayDeque on each call, so callers can consume it without changing
 * the stored names.
 */
package app.model

import app.json.BaseJsonModel
import app.json.JsonParser
import org.json.JSONObject

abstract class TagNameRequest : BaseJsonModel() {

    private var count = 0
    private var tagNames: List<String>? = null
    private val countKey = "1"
    private val tagsKey = "2"

    init {
        super.reset()
    }

    override fun populate(json: JSONObject) {
        // A missing count reads as 0.
        count = json.optInt(countKey)
        tagNames = JsonParser.parseStringList(json.optJSONArray(tagsKey))
    }

    fun getTagNames(): ArrayDeque<String> =
        if (tagNames != null) ArrayDeque(tagNames!!) else ArrayDeque()

    fun hasTagNames(): Boolean = !tagNames.isNullOrEmpty()

    fun getCount() = count
}
