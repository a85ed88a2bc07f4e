package app.json

import org.json.JSONTokener

/**
 * A JSON string literal; decode gives its value, or null when the text is no JSON string.
 */
class JsonString(private val text: String) {

    fun decode(): String? = runCatching { JSONTokener(text).nextValue() }.getOrNull() as? String
}
