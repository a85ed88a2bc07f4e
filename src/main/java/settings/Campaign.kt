package settings

import app.json.JsonModel
import app.json.Mergeable
import org.json.JSONObject

/** A promotion the settings may carry: its texts, image, the url it opens and its tracking id. */
class Campaign : JsonModel(), Mergeable<Campaign> {
    @JvmField var title: String? = null
    @JvmField var description: String? = null
    @JvmField var imageUrl: String? = null
    @JvmField var url: String? = null
    @JvmField var trackingId: String? = null

    override fun populate(json: JSONObject) {
        title = json.optString("title", null)
        description = json.optString("description", null)
        imageUrl = json.optString("imageUrl", null)
        url = json.optString("url", null)
        trackingId = json.optString("trackingId", null)
    }

    override fun toJsonObject(): JSONObject = JSONObject()
        .put("title", title).put("description", description).put("imageUrl", imageUrl)
        .put("url", url).put("trackingId", trackingId)

    /** A value the other campaign has replaces this one's. */
    override fun mergeWith(other: Campaign?) {
        other ?: return
        other.title?.let { title = it }
        other.description?.let { description = it }
        other.imageUrl?.let { imageUrl = it }
        other.url?.let { url = it }
        other.trackingId?.let { trackingId = it }
    }
}
