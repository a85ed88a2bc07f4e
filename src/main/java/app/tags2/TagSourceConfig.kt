package app.tags2

/** Urls the settings give for the recommendation sources; they go before the key store's. */
class TagSourceConfig(private val urls: List<String>) {
    fun sourceUrls(): List<String>? = urls.takeIf { it.isNotEmpty() }
}
