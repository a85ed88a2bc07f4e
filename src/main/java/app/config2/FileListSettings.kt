/*
 * Holds a directory url, a backup url and a file list read from JSON, and turns them into labelled
 * video entries. The init block calls ConfigBase's load while the object is being constructed.
 * mergeWith takes over another source's values only if that source is non-empty. Calling toJson
 * throws, so this class only reads and never writes.
 */
package app.config2

import app.core2.AppCharsets
import crypto.AppEncryption
import app.di.StringIds
import app.json.ConfigBase
import app.json.Mergeable
import app.json.toStringList
import app.video.VideoSource
import org.json.JSONObject

open class FileListSettings : ConfigBase(), VideoSource, Mergeable<VideoSource?> {

    override var dirUrl: String? = null

    override var frbUrl: String? = null

    override var files: List<String>? = null

    init {
        load()
    }

    override fun fromJson(json: JSONObject) {
        // optString from org.json returns an empty string for a missing key, and buildItems treats
        // an empty string like an absent url.
        dirUrl = json.optString("dirUrl")
        frbUrl = json.optString("frbUrl")

        val list = json.optJSONArray("files")
        files = list.toStringList()
    }

    override fun toJson(json: JSONObject) {
        throw AbstractMethodError()
    }

    override fun getEncryption(): AppEncryption = AppCharsets.getInstance().encryption.appAES

    override fun getStorageKey(): String = ""

    /**
     * buildItems needs exactly one label per file, so this default single label only produces an
     * entry when there is a one-file list.
     */
    open fun getDisplayNames(): List<CharSequence> {
        return listOf(
            AppCharsets.getInstance().resources
                .getFormattedString(StringIds.itemLabelFormat, AppCharsets.getInstance().resources.getString(StringIds.itemLabel))
        )
    }


    // Pairs each file with its display name when a source url is set and both lists have the same size.
    open fun buildItems(): List<VideoSource.VideoEntry> {
        val entries = mutableListOf<VideoSource.VideoEntry>()

        val directory = dirUrl
        val backup = frbUrl
        val fileNames = files
        val names = getDisplayNames()

        // Either url is enough. Example: files ["a"], dirUrl "x" and one label give one entry
        // (label, "a", "x", backup).
        val hasAnySrc = backup.isNullOrEmpty().not()
            || directory.isNullOrEmpty().not()

        if (hasAnySrc && fileNames != null && fileNames.isNotEmpty()) {
            // If the counts differ, the result is an empty list rather than a partial one.
            if (names.isNotEmpty() && fileNames.size == names.size) {
                fileNames.forEachIndexed { idx, file ->
                    val label = names[idx]
                    entries.add(VideoSource.VideoEntry(label, file, directory, backup))
                }
            }
        }

        return entries
    }

    override fun mergeWith(other: VideoSource?) {
        // Otherwise all three fields are replaced, including any null values the other source
        // holds.
        if (other == null || other.isEmpty()) return

        dirUrl = other.dirUrl
        frbUrl = other.frbUrl
        files = other.files
    }

    override fun isEmpty(): Boolean {
        return super<VideoSource>.isEmpty()
    }
}
