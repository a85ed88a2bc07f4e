/*
 * When subscribed, emits one model obtained through fetchNetwork, or an error.
 */
package app.remote

import app.json.JsonModel
import app.net.ApiRequest
import io.reactivex.Observable

class DirectFetch<T : JsonModel>(
    clazz: Class<T>,
    url: String
) : NetworkFetch<T>(clazz, url) {

    override fun createObservable(
        clazz: Class<T>,
        request: ApiRequest
    ): Observable<T> {
        // The fetch runs synchronously inside subscribe, so the subscribing scheduler decides its
        // thread. Disposal is checked only before the fetch. A null result, as for an offline
        // request, is reported as an error.
        return Observable.create { emitter ->
            try {
                if (!emitter.isDisposed) {
                    val direct = fetchNetwork(clazz, request)
                    if (direct != null) {
                        emitter.onNext(direct)
                        emitter.onComplete()
                    } else {
                        emitter.onError(RuntimeException("Direct JsonAble is null"))
                    }
                }
            } catch (t: Throwable) {
                emitter.onError(t)
            }
        }
    }
}
