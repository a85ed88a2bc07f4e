package app.tags2

import androidx.lifecycle.MutableLiveData
import app.core2.AppCharsets
import app.core2.HtmlTextHelper
import app.model.LanguageFlags
import org.json.JSONObject

/**
 * The content languages the synced data brings and which of them the user has on, kept in the
 * preferences under the app cipher. A sync adds new languages; the user's choices stay.
 */
class SyncStore {

    private val data = AppCharsets.getInstance()
    private var flags: LanguageFlags = read()

    /** The codes of the enabled languages; updated on every commit. */
    val contentLanguage = MutableLiveData<List<String>>(flags.enabledNames)

    val pageSize = 2

    private fun read(): LanguageFlags {
        val json = data.getString(data.encryption.appAES, KEY)
        return if (json.isNullOrEmpty()) LanguageFlags() else LanguageFlags.fromJson(JSONObject(json))
    }

    /** The flags by plain code; fromJson encodes the codes again. */
    private fun toJson() = JSONObject().also { json ->
        flags.forEach { (key, on) -> json.put(HtmlTextHelper.decode(key), on) }
    }

    /** A copy: changes to it are not stored. */
    @Synchronized
    fun loadLanguageFlags(): LanguageFlags = LanguageFlags.fromJson(toJson())

    @Synchronized
    fun beginSync() {
        flags = read()
    }

    /** A language already known keeps its flag; a new one is on when [enabled]. */
    @Synchronized
    fun putLanguage(code: String, enabled: Boolean) {
        if (flags.getValue(code) == null) flags.put(code, enabled)
    }

    @Synchronized
    fun setLanguageEnabled(code: String, enabled: Boolean) {
        flags.put(code, enabled)
    }

    @Synchronized
    fun endSync() = commit()

    @Synchronized
    fun commit() {
        data.putString(data.encryption.appAES, KEY, toJson().toString())
        contentLanguage.postValue(flags.enabledNames)
    }

    private companion object {
        const val KEY = "cch_tag:KdT6lBa5Nn"
    }
}
