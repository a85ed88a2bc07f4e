/*
 * When subscribed, emits one model parsed straight from the plain response body of a GET to the
 * given URL, with no decryption and no offline check.
 */
package app.remote

import app.json.JsonModel
import app.json.JsonParser
import app.net.ApiRequest
import io.reactivex.Observable

class PublicFetch<T : JsonModel>(
    clazz: Class<T>,
    url: String
) : BaseFetch<T>(clazz, url) {

    override fun createObservable(
        clazz: Class<T>,
        request: ApiRequest
    ): Observable<T> {
        // Runs synchronously on subscription. A null parse result becomes an error, and fetchBody
        // failures such as status 500 reach onError through the catch.
        return Observable.create { emitter ->
            try {
                if (!emitter.isDisposed) {
                    val public = fetchPublic(clazz, request)
                    if (public != null) {
                        emitter.onNext(public)
                        emitter.onComplete()
                    } else {
                        emitter.onError(RuntimeException("Public JsonAble is null"))
                    }
                }
            } catch (t: Throwable) {
                emitter.onError(t)
            }
        }
    }

    open fun fetchPublic(
        clazz: Class<T>,
        request: ApiRequest
    ): T? {
        return JsonParser.parse(fetchBody(request), clazz)
    }
}
