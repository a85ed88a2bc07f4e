/*
 * Replaces the file-based list with one placeholder entry: it has a formatted label, an empty file
 * name and no urls, so it is returned whatever data is stored. Calling toJson throws, so this
 * object cannot be serialized.
 */
package app.config2

import app.core2.AppCharsets
import app.di.StringIds
import app.video.VideoSource
import org.json.JSONObject

class FallbackSettings : FileListSettings() {

    override fun buildItems(): List<VideoSource.VideoEntry> {
        val entries = mutableListOf<VideoSource.VideoEntry>()

        val label = AppCharsets.getInstance().resources
            .getFormattedString(StringIds.itemLabelFormat, AppCharsets.getInstance().resources.getString(StringIds.itemLabel))

        entries.add(VideoSource.VideoEntry(label, "", null, null))
        return entries
    }

    override fun toJson(json: JSONObject) {
        throw AbstractMethodError()
    }
}
