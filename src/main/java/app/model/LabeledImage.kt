/*
 * Label and image that start null and are filled only by merging from another Labeled.
 */
package app.model

import app.json.Mergeable

class LabeledImage : Labeled, Mergeable<Labeled> {
    private var label: String? = null

    override fun getLabel(): String? {
        return label
    }

    private var image: Hashtag? = null

    /**
     * Only a null or empty label and a null image are replaced, so existing values are kept; a
     * null other is ignored.
     */
    override fun mergeWith(other: Labeled?) {
        other ?: return
        if (label.isNullOrEmpty()) {
            label = other.getLabel()
        }
        if (image == null) {
            image = other.getImage()
        }
    }

    override fun getImage(): Hashtag? {
        return image
    }
}
