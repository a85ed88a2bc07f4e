/*
 * Base reader for JSON models. Each read returns the value under a key, or a default when the key
 * is absent. Any read that finds its key sets the shared fieldSet flag to true, and only
 * setFieldSet clears it. Model lists and sets are built by JsonParser, and writeModelCollection is
 * the matching output step.
 */
package app.json

import java.util.HashSet
import org.json.JSONObject

open class JsonFieldReader {

    /**
     * Excluded from Java serialization. It starts false and stays false until some read finds its
     * key.
     */
    @Transient
    private var fieldSet: Boolean = false

    protected fun readNullableBoolean(
        jsonObject: JSONObject, key: String?, defaultValue: Boolean?
    ): Boolean? {
        return if (jsonObject.has(key)) {
            fieldSet = true

            // A present value that is not a boolean falls back to defaultValue, yet fieldSet is
            // already true.
            runCatching {
                jsonObject.getBoolean(key)
            }
                .getOrDefault(defaultValue)
        } else {
            defaultValue
        }
    }

    protected fun readBoolean(jsonObject: JSONObject, key: String?): Boolean {
        return readBooleanOr(jsonObject, key, false)
    }

    protected fun readBooleanOr(jsonObject: JSONObject, key: String?, defaultValue: Boolean): Boolean {
        return if (jsonObject.has(key)) {
            fieldSet = true
            // Unlike readNullableBoolean, a value of the wrong type throws instead of falling
            // back.
            jsonObject.getBoolean(key)
        } else {
            defaultValue
        }
    }

    protected fun readInt(jsonObject: JSONObject, key: String?): Int {
        return readIntOr(jsonObject, key, 0)
    }

    protected fun readIntOr(jsonObject: JSONObject, key: String?, defaultValue: Int): Int {
        return if (jsonObject.has(key)) {
            fieldSet = true
            jsonObject.getInt(key)
        } else {
            defaultValue
        }
    }

    protected fun <T : JsonModel> readModelList(
        jsonObject: JSONObject,
        name: String,
        clazz: Class<T>
    ): BannerList<T>? {
        // optJSONArray gives null for a missing key or a non-array value, so the result is null
        // and fieldSet is left unchanged.
        return jsonObject.optJSONArray(name)?.let {
            fieldSet = true
            JsonParser.jsonArrayToBannerList(it, clazz)
        }
    }

    protected fun <T : JsonModel> readModelSet(
        jsonObject: JSONObject,
        name: String,
        clazz: Class<T>
    ): Set<T>? {
        return jsonObject.optJSONArray(name)?.let {
            fieldSet = true
            JsonParser.jsonArrayToCollection(it, clazz, HashSet())
        }
    }

    fun readString(jsonObject: JSONObject, key: String?): String? {
        return readStringOr(jsonObject, key, null)
    }

    protected fun readStringOr(
        jsonObject: JSONObject, key: String?, defaultValue: String?
    ): String? {
        // An explicit JSON null counts as absent and does not set fieldSet.
        return if (jsonObject.has(key) && !jsonObject.isNull(key)) {
            fieldSet = true
            jsonObject.getString(key)
        } else {
            defaultValue
        }
    }

    protected fun <T : JsonModel> writeModelCollection(
        jsonObject: JSONObject,
        name: String,
        collection: Collection<T>?
    ) {
        val array = JsonParser.collectionToJsonArray(collection)
        // A null or empty collection writes no key at all.
        if (array.length() > 0) {
            jsonObject.put(name, array)
        }
    }

    protected fun setFieldSet(set: Boolean) {
        fieldSet = set
    }
}
