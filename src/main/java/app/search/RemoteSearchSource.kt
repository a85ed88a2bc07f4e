/*
 * Fetches hashtags from a remote document database with JSON POST requests, by name match or by
 * count range within a chunk, and turns the JSON reply into Hashtag lists. loadPreferences must
 * run before any fetch, because it creates the field-name table and key config that every request
 * builder and parseResults read. Each public fetch defers building an ApiRequest, passes it to the
 * mediator's send, and maps the returned string through parseResults. That step filters raw counts
 * by the requested range and scales each one against a chunk-derived maximum.
 */
package app.search

import app.core2.ErrorLogger
import app.filter.StringUnescaper
import app.model.AtlasQueryRequest
import app.model.Chunk
import app.model.DbConfig
import app.model.Hashtag
import app.model.Prefs
import app.net.ApiRequest
import app.tags.TransferRepository
import io.reactivex.Observable
import org.json.JSONObject
import java.util.regex.Pattern

internal class RemoteSearchSource(val mediator: CompositeSearchSource.SearchService) {

    /**
     * Set only in loadPreferences, together with fields; reading either one before a non-empty key
     * has been loaded throws.
     */
    private lateinit var keys: DbConfig

    /**
     * Becomes true only when the loaded key config reports itself complete.
     */
    var enabled: Boolean = false

    private lateinit var fields: AtlasQueryRequest

    fun loadPreferences(prefs: Prefs) {
        val key = prefs.keys

        // A null or empty key leaves fields, keys and enabled exactly as they were.
        if (!key.isNullOrEmpty()) {
            fields = AtlasQueryRequest()
            keys = DbConfig().withValue(key)
            enabled = keys.isComplete
        }
    }

    private fun fetchQuery(query: String, count: Int, chunk: Chunk,
                           lower: Long, upper: Long): Observable<String>
    {
        // defer builds the request at subscription time, so the lateinit fields are read then and
        // not when fetchQuery is called.
        return Observable.defer {
            buildQueryRequest(chunk, query, upper, lower, count)
        }.flatMap {
            mediator.send(it)
        }
    }

    fun fetchChunk(count: Int, chunk: Chunk):
            Observable<List<Hashtag>>
    {
        return Observable.defer {
            buildChunkRequest(chunk, count)
        }.flatMap {
            mediator.send(it)
        }.map {
            // Chunk searches pass no range, so every returned count is kept and scaled against
            // chunk.max.
            parseResults(it, chunk.max)
        }
    }

    fun searchInRange(query: String, count: Int, chunk: Chunk,
                      min: Long, max: Long): Observable<List<Hashtag>>
    {
        return fetchQuery(query, count, chunk, min, max).map { json ->
            val maxLimit = if (max < chunk.max) max else chunk.max
            parseResults(json, maxLimit, min..max)
        }
    }

    private fun buildQueryRequest(chunk: Chunk, query: String,
                                  max: Long, min: Long, count: Int):
            Observable<ApiRequest>
    {
        val request = ApiRequest()
        request.addHeader(fields.apikey, keys.apiKey)
        request.url = keys.url
        request.method = "POST"
        val data = JSONObject()
        data.put(fields.dataSource, keys.dataSource)
        data.put(fields.database, keys.database)
        data.put(fields.collection, chunk.label)
        val filter = JSONObject()
        // Pattern.quote makes the regex match the query literally, so a "." in the query matches
        // only a dot.
        filter.put(fields.name, JSONObject().put(fields.regex,
                Pattern.quote(query)))
        // Only bounds tighter than the chunk's own range are added to the filter
        val countRange = JSONObject()
        // For a chunk of 100..1000 searched with min 100 and max 500, only the lessOrEqual 500
        // bound is written.
        if (max < chunk.max) {
            countRange.put(fields.lessOrEqual, max)
        }
        if (min > chunk.min) {
            countRange.put(fields.greaterOrEqual, min)
        }
        // When both bounds equal the chunk's own, the count condition is left out of the filter.
        if (countRange.length() != 0) {
            filter.put(fields.count, countRange)
        }
        data.put(fields.filter, filter)
        // Drops the id field from each document and asks for at most count documents, sorted by
        // count in descending order.
        data.put(fields.projection, JSONObject().put(fields.id, 0))
        data.put(fields.limit, count)
        data.put(fields.sort, JSONObject().put(fields.count, -1))
        request.body = data.toString()
        // Both timeouts are in milliseconds, so each is 8 seconds.
        request.connectTimeout = 8000
        request.readTimeout = 8000
        return Observable.just(request)
    }

    private fun buildChunkRequest(chunk: Chunk, count: Int):
            Observable<ApiRequest>
    {
        val request = ApiRequest()
        request.addHeader(fields.apikey, keys.apiKey)
        request.url = keys.url
        request.method = "POST"
        val data = JSONObject()
        data.put(fields.dataSource, keys.dataSource)
        data.put(fields.database, keys.database)
        data.put(fields.collection, chunk.label)
        val filter = JSONObject()
        val countRange = JSONObject()
        // The chunk's full min..max range is always sent as the count condition.
        countRange.put(fields.greaterOrEqual, chunk.min)
        countRange.put(fields.lessOrEqual, chunk.max)
        if (countRange.length() != 0) {
            filter.put(fields.count, countRange)
        }
        data.put(fields.filter, filter)
        data.put(fields.projection, JSONObject().put(fields.id, 0))
        data.put(fields.limit, count)
        data.put(fields.sort, JSONObject().put(fields.count, -1))
        request.body = data.toString()
        request.connectTimeout = 8000
        request.readTimeout = 8000
        return Observable.just(request)
    }

    /**
     * Null or empty input gives an empty list, as does a reply without the documents array.
     */
    fun parseResults(input: String?, max: Long, range: LongRange? = null): List<Hashtag> {
        val result: MutableList<Hashtag> = ArrayList()

        if (!input.isNullOrEmpty()) {
            val wrapper = JSONObject(input)
            val array = wrapper.optJSONArray(fields.documents)

            if (array != null) {
                for (index in 0 until array.length()) {
                    val obj = array.optJSONObject(index)

                    if (obj != null) {
                        try {
                            // Names are unescaped and then prefixed with "#" to build each
                            // Hashtag.
                            val name = StringUnescaper.unescapeJava(obj.getString(fields.name))
                            val raw = obj.getLong(fields.count)
                            // Counts outside the requested range are skipped before scaling.
                            if (range != null && raw !in range) continue
                            val count = TransferRepository.analytics.scaleCapped(raw, max)
                            result.add(Hashtag("#$name", count))
                        } catch (e: Throwable) {
                            ErrorLogger.log(e)
                        }
                    }
                }
            }
        }
        return result
    }
}
