/*
 * Loads preference lists, social links and flags from a JSON object and exposes them through the
 * CardSource properties under other names. Each overriding getter returns a field as populate last
 * left it. Before any populate call, the lists and strings are null and the other fields keep
 * their declared defaults.
 */
package app.model

import app.json.BannerList
import app.json.JsonModel
import org.json.JSONObject

open class AppSettings : JsonModel(), CardSource {
    var dsPrefs: BannerList<Prefs>? = null

    var wrdPrefs: BannerList<Prefs>? = null

    var dsSocials: BannerList<SocialLink>? = null

    var tag: String? = null

    var mnt: String? = null

    var counting: Boolean = true
        protected set

    var hasBound: Boolean = true
        protected set

    var multiplier = 1.0
        protected set

    var wrdsCount = 0
        protected set

    override fun populate(json: JSONObject) {
        dsPrefs = readModelList(json, "dsPrefs", Prefs::class.java)
        wrdPrefs = readModelList(json, "wrdPrefs", Prefs::class.java)
        dsSocials = readModelList(json, "dsSocials", SocialLink::class.java)

        // optString turns a missing key into an empty string, so after populate these two are
        // never null.
        tag = json.optString("tag")
        mnt = json.optString("mnt")
        // Missing "cnt" or "hbnd" keys leave both flags true.
        counting = json.optBoolean("cnt", true)
        hasBound = json.optBoolean("hbnd", true)
        multiplier = json.optDouble("x", 1.0)
        wrdsCount = json.optInt("wrds", 0)
    }

    override val items: BannerList<SocialLink>?
        get() = dsSocials

    override val isLocked: Boolean
        get() = counting

    override val title: String?
        get() = mnt

    override val score: Double
        get() = multiplier

    override val cards: BannerList<Prefs>?
        get() = wrdPrefs

    override val relatedCards: BannerList<Prefs>?
        get() = dsPrefs

    override val id: String?
        get() = tag

    override val size: Int
        get() = wrdsCount

    override val isActive: Boolean
        get() = hasBound
}
