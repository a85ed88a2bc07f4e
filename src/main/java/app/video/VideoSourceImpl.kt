/*
 * Holds a video source's two URLs and file list, filled from JSON by populate or copied from
 * another source by mergeWith; toJsonObject writes none of them back.
 */
package app.video

import app.json.JsonModel
import app.json.Mergeable
import app.json.toStringList
import org.json.JSONObject

open class VideoSourceImpl : JsonModel(), VideoSource, Mergeable<VideoSource> {
    override var frbUrl: String? = null
    override var dirUrl: String? = null
    override var files: List<String>? = null

    override fun populate(json: JSONObject) {
        dirUrl = json.optString(KEY_DIR_URL)
        frbUrl = json.optString(KEY_FB_URL)
        files = json.optJSONArray(KEY_FILES).toStringList()
    }

    override fun toJsonObject(): JSONObject {
        return JSONObject()
    }

    /**
     * Copies all three fields, nulls included, replacing rather than combining values; a null
     * other leaves this unchanged.
     */
    override fun mergeWith(other: VideoSource?) {
        other ?: return

        dirUrl = other.dirUrl
        frbUrl = other.frbUrl
        files = other.files
    }

    companion object {
        private const val KEY_DIR_URL = "dirUrl"
        private const val KEY_FB_URL = "frbUrl"
        private const val KEY_FILES = "files"
    }
}
