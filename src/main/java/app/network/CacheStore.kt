package app.network

import android.content.Context
import android.net.ConnectivityManager
import app.net.ApiClient
import app.net.ApiRequest
import app.remote.BaseFetch
import io.reactivex.Observable
import io.reactivex.Single
import java.io.IOException

/**
 * The app's network access: whether it is online, the first answer of a list of fetches, and raw
 * requests.
 */
class CacheStore(context: Context) {

    private val connectivity =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /** Every call reads the active network; the flag is the caller's and does not change that. */
    @Suppress("DEPRECATION", "UNUSED_PARAMETER")
    fun isOnline(forceCheck: Boolean): Boolean =
        connectivity.activeNetworkInfo?.isConnected == true

    /**
     * Tries the fetches in order and gives the first document one of them returns; fails when all
     * fail, or when there are none.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> fetch(fetches: List<BaseFetch<*>>): Single<T> =
        Observable.concatDelayError(fetches.map { it.execute() }).firstOrError().map { it as T }

    /** The body of a request that answered with a status below 400. */
    fun execute(request: ApiRequest): Single<String> = Single.fromCallable {
        val response = ApiClient.get().execute(request)
        response.error?.let { throw it }
        if (response.code >= 400) throw HttpException(response.code)
        response.body
    }

    /** A status of 400 or more from the server. */
    class HttpException(val code: Int) : RuntimeException("Network error - $code")

    object Errors {
        @JvmStatic
        fun isNetworkError(error: Throwable): Boolean = error is IOException
    }

    companion object {
        /** The server refused this request (a 4xx status): another key may still be let in. */
        @JvmStatic
        fun isRecoverable(error: Throwable): Boolean = error is HttpException && error.code in 400..499
    }
}
