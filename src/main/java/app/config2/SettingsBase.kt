package app.config2

import app.json.JsonParser

/**
 * The base of the settings plugin that AppConfig creates, loads and reloads with the remote
 * "values" map, and detaches.
 */
abstract class SettingsBase {

    /** Called when AppConfig lets the plugin go; there is nothing to release by default. */
    open fun onDetach(values: Map<String, Any?>?) {
    }

    /** A missing or unreadable value gives [default]. */
    protected fun Map<String, Any?>?.readBoolean(key: String, default: Boolean): Boolean =
        JsonParser.toBooleanOrNull(this?.get(key)) ?: default

    protected fun Map<String, Any?>?.readInt(key: String, default: Int): Int =
        JsonParser.toIntegerOrNull(this?.get(key)) ?: default
}
