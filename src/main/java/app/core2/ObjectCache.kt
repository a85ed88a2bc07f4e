/*
 * Stores, reads and removes JsonModel objects by string key, each call flagged for memory caching.
 */
package app.core2

import app.json.JsonModel

interface ObjectCache {

    fun <T : JsonModel> get(
        cacheKey: String,
        clazz: Class<T>,
        isMemoryCache: Boolean
    ): T? 

    fun <T : JsonModel> put(
        cacheKey: String,
        model: T?,
        isMemoryCache: Boolean
    )

    fun remove(cacheKey: String)
}
