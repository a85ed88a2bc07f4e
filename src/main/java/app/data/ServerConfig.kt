package app.data

/**
 * The names the http words source fills in: the text of the keys' url that the query replaces,
 * and the name of the header that carries the keys' header value. Their values are not in the
 * sources, so both stay null and a load fails on the null url, which getWords reports.
 */
class ServerConfig {
    val url: String? = null
    val headerKey: String? = null
}
