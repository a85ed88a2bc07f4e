package app.tags2

import app.di.ServiceLocator

/** The two alphabets of the character map that stored search keys go through. */
class TagsService {
    private val keys = ServiceLocator.getInstance().getKeyStore(TagKeyStore::class.java)
    val charMap: String get() = keys.charMap()
    val charSet: String get() = keys.charSet()
}
