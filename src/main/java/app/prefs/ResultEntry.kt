/*
 * Holds one result read from JSON: four optional strings, the sections parsed by Section, and date
 * filters derived from the "dts" string.
 */
package app.prefs

import app.filter.FilterParser
import app.json.JsonModel
import app.model.CardCounts
import org.json.JSONObject

public class ResultEntry: JsonModel() {

    private var trnId: String? = null

    private var dateSpec: String? = null

    private var timeSpec: String? = null

    private var langCodes: String? = null

    private var sections: MutableList<Section?>? = null

    private var dateFilters: List<CardCounts>? = null

    public override fun populate(json: JSONObject) {
        // optString with a null fallback leaves a field null when its key is absent, and each
        // populate call overwrites all six fields.
        trnId = json.optString("trn", null)
        dateSpec = json.optString("dts", null)
        timeSpec = json.optString("tps", null)
        langCodes = json.optString("lcs", null)
        sections = Section.parseSections(json)
        dateFilters = FilterParser().parseFilters(dateSpec)
    }

    fun getDateFilters(): List<CardCounts?>? {
        return dateFilters
    }

    fun getLangCodes(): String? {
        return langCodes
    }

    fun getSections(): List<Section?>? {
        return sections
    }

    fun getTrnId(): String? {
        return trnId
    }

    fun getTimeSpec(): String? {
        return timeSpec
    }

    fun isEmpty(): Boolean {
        // Only sections and dateFilters count, so an entry with a trnId but no sections and no
        // filters is still empty.
        return (this.sections == null || this.sections!!.isEmpty()) && (this.dateFilters == null || this.dateFilters!!.isEmpty())
    }
}
