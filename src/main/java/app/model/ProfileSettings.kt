/*
 * Holds a profile configuration that ConfigBase reads and writes as JSON, and exposes it through
 * the ExtendedCardSource getters. fromJson and the copy methods fill the stored fields. setActive
 * then builds the label and Hashtag from the current mention and tag, so it has to run after those
 * are set. The count, priority and enabled values come only from applyConfig and are never written
 * by toJson.
 */
package app.model

import app.json.BannerList
import app.json.ConfigBase
import org.json.JSONObject

class ProfileSettings : ConfigBase(), ExtendedCardSource {
    private var dsPrefs: BannerList<Prefs>? = null
    private var wrdPrefs: BannerList<Prefs>? = null
    private var socials: BannerList<SocialLink>? = null
    private var mention: String? = null
    private var tag: String? = null
    private var activeMention: String? = null
    private var tagInfo: Hashtag? = null
    private var countEnabled = true
    private var hapticEnabled = true
    private var scale = 1.0
    private var enabled = true
    private var maxValue = 29
    private var limit = 29
    private var wordCount = 0

    /**
     * Missing keys fall back to defaults: optString gives an empty string, the two flags give
     * true, the scale gives 1.0 and the word count gives 0. setActive(true) comes last because it
     * reads the tag and mention set above.
     */
    override fun fromJson(json: JSONObject) {
        dsPrefs = readModelList(json, "dsPrefs", Prefs::class.java)
        wrdPrefs = readModelList(json, "wrdPrefs", Prefs::class.java)
        socials = readModelList(json, "dsSocials", SocialLink::class.java)
        tag = json.optString("tag")
        mention = json.optString("mnt")
        countEnabled = json.optBoolean("cnt", true)
        hapticEnabled = json.optBoolean("hbnd", true)
        scale = json.optDouble("x", 1.0)
        wordCount = json.optInt("wrds", 0)
        setActive(true)
    }

    /**
     * Each key is written from its getter, mirroring fromJson. When socials is null, items passes
     * an empty list instead of null.
     */
    override fun toJson(json: JSONObject) {
        writeModelCollection(json, "dsPrefs", relatedCards)
        writeModelCollection(json, "wrdPrefs", cards)
        writeModelCollection(json, "dsSocials", items)
        json.put("tag", id)
        json.put("mnt", title)
        json.put("cnt", isLocked)
        json.put("hbnd", isActive)
        json.put("x", score)
        json.put("wrds", size)
    }

    override fun getStorageKey(): String {
        return "cch_tag:9B2SaL9HEk"
    }

    fun refreshState() {
        load()
    }

    /**
     * When active, the label copies the mention and the image becomes Hashtag(tag, 0L). The image
     * is null when the tag is null or empty, so a missing "tag" key gives no image. When inactive,
     * both are cleared, so getLabel and getImage return null.
     */
    fun setActive(active: Boolean) {
        this.enabled = active
        if (active) {
            this.activeMention = title
            val id = this.id
            this.tagInfo = if (!id.isNullOrEmpty()) Hashtag(this.id, 0L) else null
        } else {
            this.activeMention = null
            this.tagInfo = null
        }
    }

    /**
     * Copies the nine stored values but not count, priority or enabled. It does not call
     * setActive, so the label and image keep what the last setActive built until it runs again.
     */
    fun copyFrom(scoreAble: CardSource?) {
        if (scoreAble == null) return
        this.dsPrefs = scoreAble.relatedCards
        this.wrdPrefs = scoreAble.cards
        this.socials = scoreAble.items
        this.tag = scoreAble.id
        this.mention = scoreAble.title
        this.countEnabled = scoreAble.isLocked
        this.hapticEnabled = scoreAble.isActive
        this.scale = scoreAble.score
        this.wordCount = scoreAble.size
    }

    fun copyPrefs(cardSource: CardSource?) {
        if (cardSource == null) return
        this.dsPrefs = cardSource.relatedCards
        this.wrdPrefs = cardSource.cards
    }

    /**
     * A countable whose isEnabled is false clears the label and image through setActive(false).
     */
    fun applyConfig(countable: Countable?) {
        if (countable == null) return
        this.maxValue = countable.getCount()
        this.limit = countable.getPriority()
        setActive(countable.isEnabled())
    }

    override val title: String?
        get() = mention

    override val score: Double
        get() = scale

    override val cards: BannerList<Prefs>?
        get() = wrdPrefs

    override val relatedCards: BannerList<Prefs>?
        get() = dsPrefs

    /**
     * A null socials list gives a new empty list on each call, and that list is not stored back.
     */
    override val items: BannerList<SocialLink>
        get() = socials ?: BannerList()

    override fun getLabel(): String? = activeMention

    override val id: String?
        get() = tag

    override fun getImage(): Hashtag? = tagInfo

    override fun getCount(): Int = maxValue

    override fun getPriority(): Int = limit

    override val isLocked: Boolean
        get() = countEnabled

    override val size: Int
        get() = wordCount

    override val isActive: Boolean
        get() = hapticEnabled

    override fun isEnabled(): Boolean = enabled
}
