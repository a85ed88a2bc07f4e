/*
 * Fetches word counts for a query from an HTTP endpoint that is configured from the API key in the
 * preferences. It keeps only the words that the WordMatcher accepts for that query. A null or
 * empty key leaves the previous configuration untouched.
 */
package app.tags.words

import app.json.JsonParser
import app.model.Prefs
import app.remote.BaseFetch
import app.data.ServerConfig
import app.data.ServerConfigBuilder
import app.words.WordCount
import app.words.WordMatcher
import org.json.JSONArray
import app.net.ApiRequest

class HttpDatasource(util: WordMatcher) : WordsDatasource(util) {
    override val tableName: String
        get() = "wrd_dtms"

    private var serverConfig: ServerConfig = ServerConfig()
    private var configBuilder: ServerConfigBuilder = ServerConfigBuilder()

    override fun applyPrefs(prefs: Prefs) {
        super.applyPrefs(prefs)
        val apiKey: String? = prefs.keys
        if (apiKey != null) {
            if (apiKey.length != 0) {
                serverConfig = ServerConfig()
                configBuilder = ServerConfigBuilder().withKeys(apiKey)
                // Whether the source counts as supported depends on what build() yields for the
                // new key.
                setSupported(configBuilder.build())
            }
        }
    }

    override suspend fun loadWords(query: String, limit: Int): List<WordCount> {
        val rq: ApiRequest = ApiRequest()
        // Each case-sensitive occurrence of serverConfig.url inside the builder's URL is replaced
        // by the query. A null on either side throws, and getWords reports that throw as a failed
        // load.
        val url: String = configBuilder.url!!.replace(
            serverConfig.url!!,
            query,
            false
        )

        rq.setUrl(url)
        if (configBuilder.headerValue != null) {
            rq.addHeader(
                serverConfig.headerKey,
                configBuilder.headerValue
            )
        }

        rq.setConnectTimeout(7000)
        rq.setReadTimeout(7000)
        val response: String = BaseFetch.fetchBody(rq)
        val allWords: List<WordCount> =
            JsonParser.parseList(JSONArray(response), WordCount::class.java)
        val wordsList: MutableList<WordCount> = ArrayList()
        for (word: WordCount in allWords) {
            if (util.matches(query, word.name)) {
                wordsList.add(word)
            }
        }

        // Both callbacks receive the same filtered list before it is returned to getWords.
        if (listener != null) {
            listener?.accept(query, tableName, wordsList)
            listener?.acceptAll(query, tableName, wordsList)
        }

        return wordsList
    }
}
