/*
 * Base for fetches that wrap one GET request to a fixed URL in an Observable of a parsed JSON
 * model. Subclasses decide how the body is obtained and parsed.
 */
package app.remote

import app.json.JsonModel
import app.net.ApiClient
import app.net.ApiRequest
import io.reactivex.Observable

abstract class BaseFetch<T : JsonModel> internal constructor(
    private val clazz: Class<T>, url: String
) {
    private val request = ApiRequest()

    init {
        request.method = "GET"
        request.url = url
    }

    fun execute(): Observable<T> {
        return createObservable(clazz, request)
    }

    abstract fun createObservable(
        clazz: Class<T>,
        request: ApiRequest
    ): Observable<T>

    companion object RequestHelper {

        // Runs the request synchronously and returns its body. A transport error is rethrown, and
        // any status of 400 or more, for example 404, becomes "Network error - 404".
        fun fetchBody(request: ApiRequest): String {
            val response = ApiClient.get().execute(request)
            val error = response.getError()
            if (error != null) {
                throw error
            }
            if (response.getCode() >= 400) {
                throw RuntimeException("Network error - " + response.getCode())
            }
            return response.getBody()
        }
    }
}
