package app.events

import app.model.TagGroup

/** The chosen tags of [card] changed, or of no card in particular; the screens refresh. */
class TagsUpdateEvent(val card: TagGroup? = null)
