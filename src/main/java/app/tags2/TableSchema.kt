package app.tags2

import app.bridge.TagsCore
import app.di.ServiceLocator

/**
 * Column names and clause pieces of the local tables. Values are always bound: a clause ends in
 * a "?" and the caller passes the value with it.
 */
class TableSchema {
    @JvmField val categoryColumn = "Category"
    @JvmField val customColumn = "custom"
    @JvmField val favoriteColumn = "favorite"
    @JvmField val languageColumn = "language"
    @JvmField val nameColumn = "type"
    @JvmField val orderColumn = "position"
    @JvmField val textColumn = "text"
    @JvmField val cardSearchColumn = "hash_tag"
    @JvmField val categorySearchColumn = "translation"

    @JvmField val equalsParam = " = ?"
    @JvmField val likeParam = " LIKE ?"
    @JvmField val flagTrue = true
    @JvmField val flagFalse = false
    @JvmField val asc = " ASC"
    @JvmField val desc = " DESC"

    /** The LIKE value that matches [text] anywhere. */
    fun like(text: String?) = "%" + (text ?: "") + "%"

    /** The same for the card tags, which are stored through the char map letter by letter. */
    fun tagsLike(text: String?) = like(ServiceLocator.get(TagsCore::class.java).charMapper.encrypt(text))
}
