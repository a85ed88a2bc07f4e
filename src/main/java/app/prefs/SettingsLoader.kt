/*
 * Extends AppSettings with three PrefsConfig condition sets parsed from JSON. On refresh it
 * rebuilds dsPrefs from relatedCards and wrdPrefs from cards by filtering the cards on their
 * names. populate fills the configs that refresh reads, and the last assignment to each list in
 * refresh decides what that list holds.
 */
package app.prefs

import app.bridge.TagsCore
import app.di.ServiceLocator
import app.json.BannerList
import app.json.JsonModel
import app.json.JsonParser
import app.model.AppSettings
import app.model.Prefs
import app.rule.Condition
import app.rule.ConditionParser
import org.json.JSONObject

public class SettingsLoader: AppSettings() {

    private var primaryPrefs: PrefsConfig? = null
    private var secretPrefs: PrefsConfig? = null
    private var wordPrefs: PrefsConfig? = null

    public override fun populate(json: JSONObject) {
        super.populate(json)
        // All three configs are parsed with the dependency taken from the TagsCore adCache found
        // through ServiceLocator.
        val c = ServiceLocator.get(TagsCore::class.java).adCache
        secretPrefs = JsonParser.parse(json.optJSONObject("prmPrefsSec"), PrefsConfig::class.java, c.dependency)
        primaryPrefs = JsonParser.parse(json.optJSONObject("prmPrefs"), PrefsConfig::class.java, c.dependency)
        wordPrefs = JsonParser.parse(json.optJSONObject("prmPrefsWrd"), PrefsConfig::class.java, c.dependency)
    }

    fun getPrimaryPrefs(): PrefsConfig? {
        return primaryPrefs
    }

    public override fun refresh() {
        // runCatching swallows any exception from waiting on the analytics holder, so refresh goes
        // on to the filtering below.
        runCatching { ServiceLocator.get(TagsCore::class.java).getAnalyticsHolder().await(3000L)
        }
        primaryPrefs.let { bundle->
            if (bundle?.isMatched() != true) {
                val ids = setOf("temp_2", "public_2", "tg_wtf",
                    "firebase_2")
                dsPrefs = (relatedCards?.let { cards ->
                    BannerList<Prefs>().apply {
                        cards.forEach { card -> if (!ids.contains(card.name)) add(card) }
                    }
                })
            }
        }
        // Runs only when computeValue() returns false; a null secretPrefs skips it.
        secretPrefs?.takeIf { it.computeValue() == false }?.let {
            val ids = mutableSetOf("frbs_rng_chunks",
                "firebase_2", "mng_rng_chunks", "spbs_rng_chunks",
                "tg_wtf", "prs_rng_chunks", "public_2",
                "temp_2", "parse_2", "prs_chunks_2", "frbs_chunks_2")
            dsPrefs = (relatedCards?.let { cards ->
                BannerList<Prefs>().apply {
                    cards.forEach { card -> if (!ids.contains(card.name)) add(card) }
                }
            })
        }
        // Runs unconditionally after the two branches above and keeps only the cards named in this
        // set. After refresh, dsPrefs therefore holds this result, or null when relatedCards is
        // null.
        dsPrefs = (relatedCards?.let { cards ->
            BannerList<Prefs>().apply {
                cards.forEach { card -> if (setOf("none", "online",
                        "category", "history",
                    "snippet", "doc",
                    "public_2", "temp_2", "tg_wtf",
                    "firebase_2", "frbs_chunks_2",
                    "frbs_rng_chunks", "parse_2", "prs_chunks_2",
                    "prs_rng_chunks", "spbs_rng_chunks",
                    "mng_rng_chunks").contains(card.name)
                    ) add(card) }
            }
        })
        wordPrefs?.takeIf { it.computeValue() == false }?.let {
            val ids = setOf("wrd_dtms", "wrd_snippet", "wrd_frbs_a",
                "wrd_frbs_b", "wrd_frbs_c")
            wrdPrefs = (cards?.let { cards ->
                BannerList<Prefs>().apply {
                    cards.forEach { card -> if (!ids.contains(card.name)) add(card) }
                }
            })
        }
        // Likewise runs after the wordPrefs branch and keeps only the five wrd_ names, leaving
        // wrdPrefs null when cards is null.
        wrdPrefs = (cards?.let { cards ->
            BannerList<Prefs>().apply {
                cards.forEach { card -> if (setOf("wrd_dtms", "wrd_snippet", "wrd_frbs_a",
                        "wrd_frbs_b", "wrd_frbs_c").contains(card.name)
                ) add(card) }
            }
        })
    }

    /**
     * A condition parser that also reads a "log" flag, which optBoolean leaves false when the key
     * is missing.
     */
    class PrefsConfig(dependency: JsonModel.Dependency<Condition.ConditionFactory>): ConditionParser(dependency) {

        private var logEnabled: Boolean = false

        public override fun populate(json: JSONObject) {
            super.populate(json)
            logEnabled = json.optBoolean("log")
        }

        fun isLogEnabled(): Boolean {
            return logEnabled
        }
    }
}
