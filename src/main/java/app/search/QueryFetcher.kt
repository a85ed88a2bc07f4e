package app.search

import app.filter.StringUnescaper
import app.core2.ErrorLogger
import app.model.Chunk
import app.model.Hashtag
import app.model.Prefs
import app.model.ServerConfig
import app.model.ShuffledPairRequest
import app.tags.TransferRepository
import app.net.ApiRequest
import app.network.CacheStore
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fetches hashtag pages for a chunk and, on a recoverable error, retries with the next key pair
 * until a pair succeeds or none remain.
 */
class QueryFetcher(
    val mediator: CompositeSearchSource.SearchService
) {

    /**
     * Set only by loadKeys with non-empty prefs; fetchItems and queryItems need that call first.
     */
    private lateinit var keys: ShuffledPairRequest
    private lateinit var fields: ServerConfig
    var hasMore = false

    private fun keyFallback(
        chunkLabel: String, chunkKey: String,
        page: Int, chunk: Chunk
    ): ObservableTransformer<String, String> =
        ObservableTransformer<String, String> { handleKeyFallback(chunkLabel, chunkKey, page, chunk, it) }

    private fun handleKeyFallback(
        chunkLabel: String, chunkKey: String,
        page: Int, chunk: Chunk,
        source: Observable<String>
    ): Observable<String> =
        source.onErrorResumeNext { it: Throwable -> recoverFromKeyError(chunkLabel, chunkKey, page, chunk, it) }

    // On a key error, switches to the next key pair and retries with it.
    private fun recoverFromKeyError(
        chunkLabel: String, chunkKey: String,
        page: Int, chunk: Chunk,
        error: Throwable
    ): Observable<String> {
        // Other errors pass through without advancing keys or changing hasMore.
        if (!CacheStore.isRecoverable(error)) return Observable.error(error)
        // Moves on from the pair that just failed; hasMore then says whether another usable pair
        // exists and gates the retry.
        hasMore = keys.advanceIfMatches(chunkLabel, chunkKey).hasKeyAndLabel()
        return if (hasMore) {
            // The retry carries its own fallback, so recovery repeats once per remaining pair.
            fetchRequest(keys.key, keys.label, page, chunk)
                .compose(keyFallback(keys.key, keys.label, page, chunk))
        } else {
            Observable.error(error)
        }
    }

    private fun buildFetchRequest(
        chunkLabel: String, chunkKey: String,
        chunk: Chunk, page: Int
    ): Observable<ApiRequest> {
        val request = ApiRequest().apply {
            addHeader(fields.keyR, chunkLabel)
            setKey(chunkKey)
            setPath(chunk.label)
            addParam(fields.keyT, "${fields.keyQ}.${fields.keyU}")
            addParam(fields.keyV, page.toString())
            addParam(fields.keyQ, "${fields.keyW}.${chunk.max}")
            addParam(fields.keyQ, "${fields.keyX}.${chunk.min}")
            // 8000 ms applies to both connecting and reading.
            setConnectTimeout(8000)
            setReadTimeout(8000)
        }
        return Observable.just(request)
    }

    fun fetchRequest(
        chunkKey: String, chunkLabel: String,
        page: Int, chunk: Chunk
    ): Observable<String> =
        Observable.defer { buildFetchRequest(chunkLabel, chunkKey, chunk, page) }
            .flatMap { mediator.send(it) }

    private fun queryFallback(
        chunkLabel: String, chunkKey: String,
        query: String, page: Int, chunk: Chunk,
        totalTags: Long, maxTags: Long
    ): ObservableTransformer<String, String> =
        ObservableTransformer<String, String> {
            handleQueryFallback(
                chunkLabel, chunkKey,
                query, page, chunk, totalTags, maxTags,
                it
            )
        }

    private fun handleQueryFallback(
        chunkLabel: String, chunkKey: String,
        query: String, page: Int, chunk: Chunk,
        totalTags: Long, maxTags: Long,
        source: Observable<String>
    ): Observable<String> =
        source.onErrorResumeNext { it: Throwable ->
            recoverFromQueryError(
                chunkLabel, chunkKey,
                query, page, chunk, totalTags, maxTags, it
            )
        }

    // On a key error, switches to the next key pair and retries the query with it.
    private fun recoverFromQueryError(
        chunkLabel: String, chunkKey: String,
        query: String, page: Int, chunk: Chunk,
        totalTags: Long, maxTags: Long,
        error: Throwable
    ): Observable<String> {
        if (!CacheStore.isRecoverable(error)) return Observable.error(error)
        hasMore = keys.advanceIfMatches(chunkLabel, chunkKey).hasKeyAndLabel()
        return if (hasMore) {
            fetchQueryResult(
                keys.key, keys.label,
                query, page, chunk, totalTags, maxTags
            )
                .compose(
                    queryFallback(
                        keys.key, keys.label,
                        query, page, chunk, totalTags, maxTags
                    )
                )
        } else {
            Observable.error(error)
        }
    }

    private fun fetchQueryResult(
        chunkKey: String, chunkLabel: String,
        query: String, page: Int, chunk: Chunk,
        totalTags: Long, maxTags: Long
    ): Observable<String> =
        Observable.defer {
            buildQueryRequest(
                chunkLabel, chunkKey, chunk,
                query, page, totalTags, maxTags
            )
        }
            .flatMap { mediator.send(it) }

    private fun buildQueryRequest(
        chunkLabel: String, chunkKey: String,
        chunk: Chunk, query: String, page: Int,
        totalTags: Long, maxTags: Long
    ): Observable<ApiRequest> {
        val request = ApiRequest().apply {
            addHeader(fields.keyR, chunkLabel)
            setKey(chunkKey)
            setPath(chunk.label)
            // The query is wrapped in % on both sides: "cat" becomes "<keyS>.%cat%".
            addParam(fields.name, "${fields.keyS}.%$query%")
            addParam(fields.keyT, "${fields.keyQ}.${fields.keyU}")
            addParam(fields.keyV, page.toString())
            setConnectTimeout(8000)
            setReadTimeout(8000)
            // Bounds are sent only when tighter than the chunk's own: with chunk.max 1000, maxTags
            // 500 adds a 500 cap, while 2000 adds none.
            if (maxTags < chunk.max) {
                addParam(fields.keyQ, "${fields.keyW}.$maxTags")
            }
            if (totalTags > chunk.min) {
                addParam(fields.keyQ, "${fields.keyX}.$totalTags")
            }
        }
        return Observable.just(request)
    }

    fun loadKeys(prefs: Prefs) {
        val raw = prefs.keys
        // Null or empty stored keys return early and leave keys and fields unset.
        if (raw.isNullOrEmpty()) return
        fields = ServerConfig()
        keys = ShuffledPairRequest().setValue(raw)
        // Passing nulls selects the first pair.
        hasMore = keys.advanceIfMatches(null, null).hasKeyAndLabel()
    }

    /**
     * Malformed JSON throws from the JSONArray constructor; an entry that is not an object is
     * skipped, and one missing a field is logged and skipped without stopping the rest.
     */
    fun parseItems(raw: String?, analyticsMax: Long): List<Hashtag> {
        val out = arrayListOf<Hashtag>()
        if (raw.isNullOrEmpty()) return out

        JSONArray(raw).also { array ->
            for (i in 0 until array.length()) {
                array.optJSONObject(i)?.runCatching {
                    val name = StringUnescaper.unescapeJava(getString(fields.name))
                    val count = getLong(fields.keyQ)
                    // Counts are scaled against analyticsMax, so the caller's bound sets the
                    // scale.
                    val pct = TransferRepository.analytics.scaleCapped(count, analyticsMax)
                    out.add(Hashtag("#$name", pct))
                }?.getOrElse {
                    ErrorLogger.log(it)
                }
            }
        }
        return out
    }

    fun fetchItems(page: Int, chunk: Chunk): Observable<List<Hashtag>> =
        fetchRequest(keys.key, keys.label, page, chunk)
            .compose(
                keyFallback(keys.key, keys.label, page, chunk)
            )
            .map { parseItems(it, chunk.max) }

    fun queryItems(
        query: String, page: Int, chunk: Chunk,
        totalTags: Long, maxTags: Long
    ): Observable<List<Hashtag>> =
        fetchQueryResult(
            keys.key, keys.label,
            query, page, chunk, totalTags, maxTags
        )
            .compose(
                queryFallback(
                    keys.key, keys.label,
                    query, page, chunk, totalTags, maxTags
                )
            )
            .map {
                // Scales against the same upper bound the request used: maxTags 500 with chunk.max
                // 1000 gives 500.
                val effectiveMax = if (maxTags < chunk.max) maxTags else chunk.max
                parseItems(it, effectiveMax)
            }
}
