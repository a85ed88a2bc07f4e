/*
 * Collects hashtags and puts either them or free text on the clipboard. setTags fills the list and
 * then shares straight away through shareWithConfig. shareTags removes duplicate tags, shuffles
 * them and joins them with spaces behind an optional label, and it clears the clipboard when there
 * are no tags.
 */
package app.bridge

import android.text.TextUtils
import app.core2.HtmlTextHelper
import app.model.Countable
import app.model.Hashtag
import app.model.LabeledImage
import app.model.SocialLink

class TagShareBuilder {

    /**
     * Working tag list. Only setTags fills it and clearTags empties it; shareTags and hasTags read
     * it.
     */
    private val tags = ArrayList<Hashtag>()

    fun clearTags() {
        tags.clear()
    }

    fun copyToClipboard(text: String?) {
        HtmlTextHelper.copyToClipboard(text)
    }

    /**
     * Copies to the clipboard. Non-empty content and non-empty text each get a trailing newline,
     * and the footer follows. For example, content "A" with text null gives "A\n" plus the footer.
     */
    fun shareText(content: String?, text: String?) {
        val share = HtmlTextHelper.shareFooter()
        var output = if (!TextUtils.isEmpty(content)) {
            "$content\n"
        } else {
            ""
        }
        if (!TextUtils.isEmpty(text)) {
            output += "$text\n"
        }
        output += share
        copyToClipboard(output)
    }

    fun shareTags(image: LabeledImage?) {
        if (!tags.isNullOrEmpty()) {
            // Copying into a HashSet drops duplicate tags by equals and hashCode, so the image's
            // tag is also not added twice.
            val toShare: MutableSet<Hashtag?> = HashSet(tags)
            var prefix = ""
            if (image != null) {
                val label = image.getLabel()
                if (!TextUtils.isEmpty(label)) {
                    prefix = "$label "
                }
                image.getImage()?.let {
                    toShare.add(it)
                }
            }
            val images = toShare.toMutableList()
            // Shuffled, so each call may produce a different order. TextUtils.join uses each
            // Hashtag's toString.
            images.shuffle()
            val output = prefix + TextUtils.join(" ", images)
            copyToClipboard(output)
        } else {
            // With no tags, the clipboard is cleared instead of being left holding earlier text.
            HtmlTextHelper.clearClipboard()
        }
    }

    fun shareWithConfig(config: Countable) {
        // When the config is disabled no LabeledImage is built, so no label prefix or extra tag is
        // shared.
        val image = if (config.isEnabled()) {
            LabeledImage().apply {
                mergeWith(config)
            }
        } else null
        shareTags(image)
    }

    fun shareWithSocial(social: SocialLink, config: Countable) {
        val image = if (config.isEnabled()) {
            LabeledImage().apply {
                mergeWith(social)
                mergeWith(config)
            }
        } else null
        shareTags(image)
    }

    fun hasTags(): Boolean = tags.isNotEmpty()

    fun setTags(hashtags: List<Hashtag>?, config: Countable, modificator: (MutableList<Hashtag>) -> Unit) {
        tags.clear()
        if (!hashtags.isNullOrEmpty()) {
            tags.addAll(hashtags)
            // ArrayList.remove takes out only the first entry equal to the config's image, and it
            // does so before modificator runs.
            tags.remove(config.getImage())
            // Any exception from modificator clears tags and is passed on to the caller; nothing is
            // shared.
            try {
                modificator.invoke(tags)
            } catch (e: Throwable) {
                tags.clear()
                throw e
            }
        }
        // Runs even when hashtags is null or empty. In that case tags is empty and shareTags
        // clears the clipboard.
        shareWithConfig(config)
    }

}
