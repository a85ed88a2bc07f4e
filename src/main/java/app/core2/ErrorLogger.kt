/*
 * Every call writes to Logcat first and then passes the error or message to the callback read at
 * that moment; with none set, only Logcat gets it.
 */
package app.core2

import android.util.Log

/**
 * Logs to Android's Log and to the installed LoadCallback (the crash reporter), if any.
 */
object ErrorLogger {
    private const val TAG = "ErrorLogger"

    /**
     * Volatile, so a callback set on one thread is seen by log calls on any other.
     */
    @Volatile
    private var callback: LoadCallback? = null

    @JvmStatic
    fun getCallback(): LoadCallback? = callback

    @JvmStatic
    fun setCallback(callback: LoadCallback?) {
        this.callback = callback
    }

    @JvmStatic
    fun log(error: Throwable) {
        Log.e(TAG, error.toString(), error)
        callback?.onError(error)
    }

    @JvmStatic
    fun log(message: String) {
        log(TAG, message)
    }

    @JvmStatic
    fun log(tag: String, message: String) {
        Log.w(tag, message)
        callback?.onMessage("$tag: $message")
    }
}
