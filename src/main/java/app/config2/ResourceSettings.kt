/*
 * Stores the same three values as FileListSettings but reads and writes them as JSON under the
 * storage key "strd_help", encrypted with the app's AES instance. mergeWith accepts any source
 * that is not null, even an empty one. This class builds no entries.
 */
package app.config2

import app.core2.AppCharsets
import crypto.AppEncryption
import app.json.ConfigBase
import app.json.Mergeable
import app.json.toStringList
import app.video.VideoSource
import org.json.JSONArray
import org.json.JSONObject

class ResourceSettings : ConfigBase(), VideoSource, Mergeable<VideoSource?> {

    override var dirUrl: String? = null

    override var frbUrl: String? = null

    override var files: List<String>? = null

    init {
        load()
    }

    override fun fromJson(json: JSONObject) {
        dirUrl = json.optString("dirUrl")
        frbUrl = json.optString("frbUrl")

        val list = json.optJSONArray("files")
        files = list.toStringList()
    }

    override fun toJson(json: JSONObject) {
        // The same key names are used as in fromJson, so data that is saved can be read back.
        json.put("dirUrl", dirUrl)
        json.put("frbUrl", frbUrl)

        val fileList = JSONArray(files)
        json.put("files", fileList)
    }

    override fun getEncryption(): AppEncryption = AppCharsets.getInstance().encryption.appAES

    override fun getStorageKey(): String = "strd_help"

    override fun mergeWith(other: VideoSource?) {
        // An empty source still overwrites the current values here.
        if (other == null) return
        dirUrl = other.dirUrl
        frbUrl = other.frbUrl
        files = other.files
    }

    override fun isEmpty(): Boolean {
        return super<VideoSource>.isEmpty()
    }
}
