package app.events

/** Events the tag screens post on the default EventBus. */

/** Shows or hides the badge on the bottom navigation item [itemId]. */
class BadgeEvent(val isShow: Boolean, val itemId: Int)

/** The chosen tags were cleared. */
class ClearTagsEvent

/** The chosen tags were copied. */
class TagsChangedEvent

/** The favourite or saved cards changed and their lists reload. */
class CardsRefreshEvent

/** A feature was used; [action] names the ad placement that may be shown for it. */
class FeatureEvent(val action: String)
