/*
 * Each put uses apply(), so later gets see the value at once while the disk write runs in the
 * background. Each get returns the given default for an absent key, and contains backs Kotlin's in
 * operator.
 */
package app.core2

import android.content.Context
import android.content.SharedPreferences

/**
 * A key-value store on the SharedPreferences file of the given name.
 */
open class KeyValueStore(context: Context, name: String) {

    /**
     * MODE_PRIVATE keeps the file to this app, and every store made with the same name shares one
     * file.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    // The result is nullable only when the default is
    @Suppress("UNCHECKED_CAST")
    fun <T : String?> getString(key: String, defaultValue: T): T = prefs.getString(key, defaultValue) as T

    /**
     * A null value removes the key, as SharedPreferences.Editor does.
     */
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getLong(key: String, defaultValue: Long): Long = prefs.getLong(key, defaultValue)

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    operator fun contains(key: String): Boolean = prefs.contains(key)

    fun remove(key: String) = prefs.edit().remove(key).apply()
}
