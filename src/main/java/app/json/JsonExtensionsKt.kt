/*
 * Extension helpers over org.json that turn maps into objects, read typed or defaulted values, and
 * turn arrays into string lists. They also fill a map with reflectively created JsonModel
 * instances, one per key, each populated from its nested object. Parsing a string into a model is
 * handed to JsonParser.
 */
package app.json

import org.json.JSONArray
import org.json.JSONObject

fun <K, V> Map<K, V>.mapToJson(): JSONObject {
    return JSONObject().apply {
        for ((key, value) in this@mapToJson) {
            // Keys become strings through toString, so a null key is stored as "null".
            put(key.toString(), value)
        }
    }
}

fun JSONObject.getBooleanOrNull(key: String): Boolean? {
    return JsonParser.toBooleanOrNull(opt(key))
}

fun JSONObject.getIntOrNull(key: String): Int? {
    return JsonParser.toIntegerOrNull(opt(key))
}

// On a parse error the entries read so far are kept.
fun JSONArray?.toStringList(): List<String>? {
    if (this == null) return null

    val list = ArrayList<String>()

    runCatching {
        for (i in 0 until length()) {
            list.add(getString(i))
        }
    }

    return list
}

fun JSONObject.optStringOr(key: String, default: String? = null): String? {
    opt(key).let {
        // An explicit JSON null comes back as JSONObject.NULL, not null, so it yields the string
        // "null"; a number such as 5 yields "5".
        return when (it) {
            is String -> it
            null -> default
            else -> it.toString()
        }
    }
}

fun <T : JsonModel> JSONObject?.populateModelMap(
    clazz: Class<T>,
    mapToPopulate: MutableMap<String, T>,
    injection: JsonModel.Dependency<*>?
): Map<String, T> {
    if (this == null) {
        return mapToPopulate
    }

    for (key in keys()) {
        // A value that is not an object throws here, leaving the map partly filled.
        val subJsonObject = get(key) as JSONObject

        val newInstance = if (injection == null) {
            // This path needs a no-argument constructor; the other needs one taking Dependency.
            clazz.newInstance()
        } else {
            clazz.getConstructor(JsonModel.Dependency::class.java)
                .newInstance(injection)
        }

        newInstance.populate(subJsonObject)
        mapToPopulate[key] = newInstance
    }

    return mapToPopulate
}

fun JSONObject.getStringOrNull(key: String): String? {
    // Unlike optStringOr, a non-string value such as 5 gives null.
    return opt(key) as? String
}

fun String.parseInt(): Int? = toIntOrNull()

fun <T : JsonModel> String.parse(clazz: Class<T>): T? = JsonParser.parse(this, clazz)

fun <T : JsonModel> String.parseWithDependency(clazz: Class<T>, dependency: JsonModel.Dependency<*>): T? =
    JsonParser.parse(JSONObject(this), clazz, dependency)
