package app.video

interface VideoSource {

    /**
     * URL of the Firebase storage source
     */
    val frbUrl: String?

    /**
     * Direct URL of the source
     */
    val dirUrl: String?

    /**
     * File names of the source
     */
    val files: List<String>?

    /**
     * Whether the source has no files or no URL
     */
    fun isEmpty(): Boolean {
        val isFilesEmpty = files.isNullOrEmpty()
        val isNoUrlDefined = dirUrl.isNullOrEmpty() && frbUrl.isNullOrEmpty()

        // Empty when either side is missing. For example, files ["a.mp4"] with only frbUrl set is
        // not empty.
        return isFilesEmpty || isNoUrlDefined
    }

    /**
     * Bundles source url and replacement value [fileName] to be used for downloading individual video file
     */
    open class VideoEntry(
        val label: CharSequence,
        val fileName: String,
        private val urlTemplate: String?,
        private val fallbackUrlTemplate: String?
    ) {
        /**
         * Every "{FILE}" is replaced. A null template gives a null url.
         */
        val url: String?
            get() = urlTemplate?.replace("{FILE}", fileName)

        val fallbackUrl: String?
            get() = fallbackUrlTemplate?.replace("{FILE}", fileName)

        fun isEmpty(): Boolean {
            val isFilesEmpty = fileName.isEmpty()
            val isUrlMissing = urlTemplate.isNullOrEmpty() || fallbackUrlTemplate.isNullOrEmpty()

            // Empty only when fileName is empty and at least one template is null or empty.
            return isFilesEmpty && isUrlMissing
        }
    }
}
