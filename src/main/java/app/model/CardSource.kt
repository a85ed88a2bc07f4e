package app.model

import app.json.BannerList

interface CardSource {

    val cards: BannerList<Prefs>?
    val relatedCards: BannerList<Prefs>?
    val id: String?
    val title: String?
    val size: Int
    val items: BannerList<SocialLink>?
    val isLocked: Boolean
    val score: Double
    val isActive: Boolean
    val isLocked: Boolean
    /**
     * True when relatedCards is null as well as when it is empty.
     */
    val isRelatedEmpty: Boolean
        get() = relatedCards.isNullOrEmpty()

    fun refresh() {
        // does nothing unless overridden
    }
}
