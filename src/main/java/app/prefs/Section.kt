/*
 * Pairs a language with its topics string and parses the "sections" JSON object into such pairs,
 * one per key.
 */
package app.prefs

import android.text.TextUtils
import org.json.JSONObject

public class Section(
    private val language: String,
    private val topics: String
) {

    fun getLanguage(): String {
        return language
    }

    fun getTopics(): String {
        return topics
    }

    public companion object SectionParser {
        fun parseSections(json: JSONObject): MutableList<Section?>? {
            // Stays null when "sections" is missing or is not an object; the list is assigned
            // before the loop, so an exception midway returns the sections read so far.
            var section: MutableList<Section?>? = null
            try {
                if (json.has("sections")) {
                    (json.get("sections") as? JSONObject)?.let { value ->
                        val keys = value.keys()
                        section = mutableListOf<Section?>()
                        while (keys.hasNext()) {
                            // The key becomes the language, and getString reads its value as the
                            // topics.
                            section!!.add(keys.next().let { k -> Section(k, value.getString(k)) })
                        }
                    }
                }
            } catch (thr: Throwable) { thr.printStackTrace() }
            return section
        }
    }

    fun isValid(): Boolean {
        return !TextUtils.isEmpty(language) && !TextUtils.isEmpty(topics)
    }
}
