package app.json

import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads models, lists and plain values out of org.json objects, and writes them back.
 */
object JsonParser {

    /**
     * Without a dependency T needs a no-arg constructor; with one, a constructor taking Dependency.
     */
    @JvmStatic
    fun <T : JsonModel> newModel(clazz: Class<T>, dependency: JsonModel.Dependency<*>?): T {
        val constructor = if (dependency == null) clazz.getDeclaredConstructor()
        else clazz.getDeclaredConstructor(JsonModel.Dependency::class.java)
        constructor.isAccessible = true
        return if (dependency == null) constructor.newInstance() else constructor.newInstance(dependency)
    }

    /** A null object gives null; otherwise a new model populated from it. */
    @JvmStatic
    @JvmOverloads
    fun <T : JsonModel> parse(json: JSONObject?, clazz: Class<T>, dependency: JsonModel.Dependency<*>? = null): T? {
        if (json == null) return null
        return newModel(clazz, dependency).also { it.populate(json) }
    }

    /** Null or empty text gives null; text that is no JSON object throws. */
    @JvmStatic
    fun <T : JsonModel> parse(text: String?, clazz: Class<T>): T? {
        if (text.isNullOrEmpty()) return null
        return parse(JSONObject(text), clazz)
    }

    /** The model under key, or null when the key is missing or holds no object. */
    @JvmStatic
    fun <T : JsonModel> parseModel(json: JSONObject, key: String, clazz: Class<T>): T? =
        parse(json.optJSONObject(key), clazz)

    @JvmStatic
    fun <T : JsonModel> readDependentModel(
        json: JSONObject, key: String, clazz: Class<T>, dependency: JsonModel.Dependency<*>
    ): T? = parse(json.optJSONObject(key), clazz, dependency)

    /** Every entry must be an object, or getJSONObject throws. */
    @JvmStatic
    fun <T : JsonModel, C : MutableCollection<T>> jsonArrayToCollection(array: JSONArray, clazz: Class<T>, collection: C): C {
        for (i in 0 until array.length()) {
            collection.add(newModel(clazz, null).also { it.populate(array.getJSONObject(i)) })
        }
        return collection
    }

    @JvmStatic
    fun <T : JsonModel> jsonArrayToBannerList(array: JSONArray, clazz: Class<T>): BannerList<T> =
        jsonArrayToCollection(array, clazz, BannerList())

    @JvmStatic
    fun <T : JsonModel> parseList(array: JSONArray, clazz: Class<T>): MutableList<T> =
        jsonArrayToCollection(array, clazz, ArrayList())

    /** A null collection gives an empty array. */
    @JvmStatic
    fun <T : JsonModel> collectionToJsonArray(collection: Collection<T>?): JSONArray {
        val array = JSONArray()
        collection?.forEach { array.put(it.toJsonObject()) }
        return array
    }

    @JvmStatic
    fun parseStringList(array: JSONArray?): List<String>? {
        if (array == null) return null
        return (0 until array.length()).map { array.getString(it) }
    }

    @JvmStatic
    fun parseStringArray(array: JSONArray?): Array<String>? = parseStringList(array)?.toTypedArray()

    @JvmStatic
    fun parseStringSet(array: JSONArray): MutableSet<String> = HashSet(parseStringList(array)!!)

    @JvmStatic
    fun getStringArray(json: JSONObject, key: String): Array<String>? = parseStringArray(json.optJSONArray(key))

    @JvmStatic
    fun getIntArray(json: JSONObject, key: String): IntArray? {
        val array = json.optJSONArray(key) ?: return null
        return IntArray(array.length()) { array.getInt(it) }
    }

    @JvmStatic
    fun toJsonArray(values: Collection<String>?): JSONArray = JSONArray(values ?: emptyList<String>())

    /** Nested objects and arrays become maps and lists. */
    @JvmStatic
    fun toMap(json: JSONObject): MutableMap<String, Any> {
        val map = HashMap<String, Any>()
        for (key in json.keys()) {
            map[key] = fromJsonValue(json.get(key))
        }
        return map
    }

    private fun fromJsonValue(value: Any): Any = when (value) {
        is JSONObject -> toMap(value)
        is JSONArray -> (0 until value.length()).map { fromJsonValue(value.get(it)) }
        else -> value
    }

    /** A null map gives an empty object. */
    @JvmStatic
    fun toJson(map: Map<String, Any?>?): JSONObject {
        val json = JSONObject()
        map?.forEach { (key, value) -> json.put(key, JSONObject.wrap(value)) }
        return json
    }

    /** Booleans as they are, and the strings "true" and "false" in any case; anything else is null. */
    @JvmStatic
    fun toBooleanOrNull(value: Any?): Boolean? = when (value) {
        is Boolean -> value
        is String -> value.lowercase().toBooleanStrictOrNull()
        else -> null
    }

    /** Numbers are truncated; numeric strings are read as numbers; anything else is null. */
    @JvmStatic
    fun toIntegerOrNull(value: Any?): Int? = when (value) {
        is Number -> value.toInt()
        is String -> value.trim().toDoubleOrNull()?.toInt()
        else -> null
    }

    @JvmStatic
    fun toLong(value: Any?): Long? = when (value) {
        is Number -> value.toLong()
        is String -> value.trim().toDoubleOrNull()?.toLong()
        else -> null
    }
}
