package app.tags2

import app.bridge.TagsCore
import app.di.ServiceLocator

/**
 * Column names and clause pieces of the local tables. Values are always bound: a clause ends in
 * a "?" and the caller passes the value with it.
 */
class TableSchema {
    val categoryColumn = "Category"
    val customColumn = "custom"
    val favoriteColumn = "favorite"
    val languageColumn = "language"
    val nameColumn = "type"
    val orderColumn = "position"
    val textColumn = "text"
    val cardSearchColumn = "hash_tag"
    val categorySearchColumn = "translation"

    val equalsParam = " = ?"
    val likeParam = " LIKE ?"
    val flagTrue = true
    val flagFalse = false
    val asc = " ASC"
    val desc = " DESC"

    /** The LIKE value that matches [text] anywhere. */
    fun like(text: String?) = "%" + (text ?: "") + "%"

    /** The same for the card tags, which are stored through the char map letter by letter. */
    fun tagsLike(text: String?) = like(ServiceLocator.get(TagsCore::class.java).analytics.encrypt(text))
}
