package app.core2

import android.os.Handler
import android.os.Looper

object MainThread {

    @JvmStatic
    val handler = Handler(Looper.getMainLooper())

    // Always posted, also when called on the main thread
    @JvmStatic
    fun post(runnable: Runnable) {
        handler.post(runnable)
    }
}
