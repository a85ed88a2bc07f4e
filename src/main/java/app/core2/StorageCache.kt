/*
 * Keeps JsonModel objects in two tiers: a ConcurrentHashMap in memory and a KeyValueStore holding
 * each model as encrypted JSON under the prefixed key. Reads check memory first, then storage, and
 * can copy a storage hit into memory. Writes always go to storage and touch memory only as the
 * isMemoryCache flag says. Storage, decrypt and parse failures are swallowed, so a miss and a
 * broken entry both read as null.
 */
package app.core2

import app.json.JsonModel
import app.json.parse
import app.json.parseWithDependency
import crypto.AppEncryption
import java.util.concurrent.ConcurrentHashMap

open class StorageCache(
    private val tinyDb: KeyValueStore,
    private val encryption: AppEncryption,
    @Suppress("unused")
    private var resources: StringResources
) : ObjectCache {

    companion object {
        // Prefix for every cache key, in memory and in storage
        private const val CACHE_PREFIX = "cch_tag:"
    }

    /**
     * Values are held as JsonModel, so each read casts back to the caller's type without a check.
     */
    private val memoryCache =
        ConcurrentHashMap<String, JsonModel>()

    override fun <T : JsonModel> get(
        cacheKey: String,
        clazz: Class<T>,
        isMemoryCache: Boolean
    ): T? {
        return getCached(
            cacheKey,
            clazz,
            isMemoryCache,
            encryption
        )
    }

    override fun <T : JsonModel> put(
        cacheKey: String,
        model: T?,
        isMemoryCache: Boolean
    ) {
        // For null, remove clears both tiers and the writes below return early, so a null put only
        // deletes.
        if (model == null) {
            remove(cacheKey)
        }
        putToStorage(cacheKey, model)
        // Without memory caching, the old in-memory copy is dropped so it cannot shadow the newly
        // stored value.
        if (isMemoryCache) {
            putToMemory(cacheKey, model)
        } else {
            memoryCache.remove("$CACHE_PREFIX$cacheKey")
        }
    }

    override fun remove(cacheKey: String) {
        memoryCache.remove("$CACHE_PREFIX$cacheKey")
        tinyDb.remove("$CACHE_PREFIX$cacheKey")
    }

    fun <T : JsonModel> getCached(
        cacheKey: String,
        clazz: Class<T>,
        isMemoryCache: Boolean = false,
        encryption: AppEncryption = this.encryption,
        dependency: JsonModel.Dependency<*>? = null
    ): T? {
        // A memory hit is returned as is, ignoring clazz, encryption and dependency.
        val memory: T? = getFromMemory(cacheKey)
        if (memory != null) return memory
        val storage: T? =
            getFromStorage(cacheKey, clazz, encryption, dependency)
        if (storage != null && isMemoryCache) {
            putToMemory(cacheKey, storage)
        }
        return storage
    }

    fun <T : JsonModel> getFromMemory(
        cacheKey: String
    ): T? {
        return memoryCache["$CACHE_PREFIX$cacheKey"] as T?
    }

    fun <T : JsonModel> getFromStorage(
        cacheKey: String,
        clazz: Class<T>,
        encryption: AppEncryption = this.encryption,
        dependency: JsonModel.Dependency<*>? = null
    ): T? {
        return try {
            // A missing key reads the default value, which then goes through decryption and
            // parsing, and any failure ends as null.
            val jsonString: String = tinyDb.getString(
                CACHE_PREFIX + cacheKey, ""
            )
            val jsonDecrypted = encryption.decrypt(jsonString)
            if (dependency == null) {
                jsonDecrypted.parse(clazz)
            } else {
                jsonDecrypted.parseWithDependency(
                    clazz,
                    dependency
                )
            }
        } catch (_: Throwable) {
            null
        }
    }

    fun <T : JsonModel> putToMemory(
        cacheKey: String,
        model: T?
    ) {
        if (model == null) return
        memoryCache["$CACHE_PREFIX$cacheKey"] = model
    }

    fun <T : JsonModel> putToStorage(
        cacheKey: String, model: T?,
        encryption: AppEncryption = this.encryption
    ) {
        if (model == null) return
        // If serializing or encrypting throws, nothing is written and any earlier stored value
        // stays.
        try {
            val plainJson = model
                .toJsonObject().toString()
            val jsonEncrypted = encryption.encrypt(plainJson)
            tinyDb.putString(
                "$CACHE_PREFIX$cacheKey",
                jsonEncrypted
            )
        } catch (_: Throwable) {
        }
    }
}
