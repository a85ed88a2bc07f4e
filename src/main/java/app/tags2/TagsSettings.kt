package app.tags2

import app.config2.BaseSettings

/**
 * The app's settings values from the remote config: the versions of the four synced data sets,
 * extra source urls, blocked words and the copy dialog flag.
 */
class TagsSettings : BaseSettings() {

    /** The version of each data set; a set is fetched again when its version goes up. */
    class TagBundle(private val versions: Map<*, *>?) {
        private fun version(key: String) = (versions?.get(key) as? Number)?.toInt() ?: 1
        fun bannedVersion() = version("bnd")
        fun categoriesVersion() = version("ctg")
        fun sectionsVersion() = version("sct")
        fun sourcesVersion() = version("rcs")
    }

    fun tagBundle() = TagBundle(params?.get("tgBndl") as? Map<*, *>)

    /** Null when the settings name no urls. */
    fun sourceConfig(): TagSourceConfig? =
        (params?.get("rcsUrls") as? List<*>)?.let { urls -> TagSourceConfig(urls.map { it.toString() }) }

    /** Words no accepted tag may contain; null when there are none. */
    fun blockedWords(): Set<String>? =
        (params?.get("blckWrds") as? List<*>)?.mapTo(HashSet()) { it.toString() }

    fun isSearchTermFilterEnabled() = params?.get("stFltr") as? Boolean ?: false

    fun shouldShowCopyDialog() = params?.get("cpDlg") as? Boolean ?: false
}
