/*
 * Substitutes characters one for one: position i of fromAlphabet maps to position i of toAlphabet.
 * encrypt applies the map and decrypt applies its inverse, leaving unmapped characters as they
 * are; null or empty input gives null.
 */
package app.text

import com.google.common.collect.BiMap
import com.google.common.collect.HashBiMap
import crypto.AppEncryption

class CharMapper(
    fromAlphabet: String,
    toAlphabet: String
) : AppEncryption {
    private val charMap: BiMap<Char, Char> = HashBiMap.create()

    init {
        require(fromAlphabet.isEmpty() || toAlphabet.isEmpty() || fromAlphabet.length == toAlphabet.length) {
            "parameters must not be empty and must have the same length"
        }
        // HashBiMap.put throws IllegalArgumentException when a target character is already mapped
        // from a different source character.
        fromAlphabet.forEachIndexed { index, char ->
            charMap[char] = toAlphabet[index]
        }
    }

    override fun encrypt(s: String?): String? {
        return s?.takeUnless { it.isEmpty() }?.run {
            StringBuilder(this).also {
                forEachIndexed { index, char ->
                    charMap[char]?.run {
                        it.setCharAt(index, this)
                    }
                }
            }.toString()
        }
    }

    override fun decrypt(s: String?): String? {
        return s?.takeUnless { it.isEmpty() }?.run {
            StringBuilder(this).also {
                forEachIndexed { index, char ->
                    charMap.inverse()[char]?.run {
                        it.setCharAt(index, this)
                    }
                }
            }.toString()
        }
    }
}
