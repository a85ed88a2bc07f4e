package app.json

import app.core2.AppCharsets
import app.core2.ErrorLogger
import crypto.AppEncryption
import org.json.JSONObject

/**
 * Settings kept as one encrypted JSON document under a storage key in the app's preferences.
 */
abstract class ConfigBase : JsonFieldReader() {

    protected abstract fun getStorageKey(): String

    @Throws(Throwable::class)
    protected abstract fun fromJson(json: JSONObject)

    @Throws(Throwable::class)
    protected abstract fun toJson(json: JSONObject)

    protected open fun getEncryption(): AppEncryption = AppCharsets.getInstance().encryption.appAES

    /** Puts the fields back to their defaults; clear() calls it. */
    protected open fun resetState() {
    }

    /** Reads the stored document, or takes the defaults when there is none; a document that fails to read is logged. */
    fun load() {
        try {
            val text = AppCharsets.getInstance().getString(getEncryption(), getStorageKey())
            if (!text.isNullOrEmpty()) fromJson(JSONObject(text)) else resetState()
        } catch (error: Throwable) {
            ErrorLogger.log(error)
        }
    }

    fun save() {
        try {
            val json = JSONObject()
            toJson(json)
            AppCharsets.getInstance().putString(getEncryption(), getStorageKey(), json.toString())
        } catch (error: Throwable) {
            ErrorLogger.log(error)
        }
    }

    /** Drops the stored document and resets the fields. */
    open fun clear() {
        AppCharsets.getInstance().remove(getStorageKey())
        resetState()
    }

    companion object {
        /** The prefix of every storage key, the one the legacy keys migrate to. */
        const val KEY_PREFIX = "cch_tag:"
    }
}
