/*
 * Fetches in two steps. The configured URL first returns an FbsRequest, which is applied to the
 * request; then the model itself is fetched and decoded through fetchNetwork.
 */
package app.remote

import app.fbs.FbsRequest
import app.json.JsonModel
import app.json.JsonParser
import app.net.ApiRequest
import io.reactivex.Observable

class FbsFetch<T : JsonModel>(
    clazz: Class<T>,
    url: String
) : NetworkFetch<T>(clazz, url) {

    override fun createObservable(
        clazz: Class<T>,
        request: ApiRequest
    ): Observable<T> {
        return Observable.create { emitter ->
            try {
                if (!emitter.isDisposed) {
                    val fbs = JsonParser.parse(
                        fetchBody(request),
                        FbsRequest::class.java
                    )
                    // If parsing gives null, the original request is used. The request is the
                    // single instance held by BaseFetch, so whatever applyRequest changes stays
                    // for later subscriptions.
                    fbs?.applyRequest(request)
                    val direct = fetchNetwork(clazz, request)
                    if (direct != null) {
                        emitter.onNext(direct)
                        emitter.onComplete()
                    } else {
                        emitter.onError(RuntimeException("FBS JsonAble is null"))
                    }
                }
            } catch (t: Throwable) {
                emitter.onError(t)
            }
        }
    }
}
