package app.tags2

import app.core2.AppCharsets

/**
 * Which tops lists the tops screen shows (1, 2 and 4: often, sometimes and rarely used tags). Each
 * is on until the user turns it off.
 */
class TopsSettings {
    private val preferences = AppCharsets.getInstance().preferences

    fun isTopEnabled(group: Int): Boolean = preferences.getBoolean(KEY + group, true)

    fun setTopEnabled(group: Int, enabled: Boolean) = preferences.putBoolean(KEY + group, enabled)

    private companion object {
        const val KEY = "tops_enabled_"
    }
}
