/*
 * A coroutine exception handler that, on API levels 26 and 27 only, passes the exception to the
 * Thread pre-handler returned by a reflective, public static getUncaughtExceptionPreHandler. On
 * other levels it does nothing. The lookup runs once, and its result, even null, is cached in
 * _preHandler, where the handler itself marks "not yet looked up".
 */
package app.threading

import android.os.Build
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class PreHandlerExceptionHandler :
  AbstractCoroutineContextElement(CoroutineExceptionHandler),
  CoroutineExceptionHandler {

  @Volatile
  private var _preHandler: Any? = this // uninitialized

  private fun findPreHandlerMethod(): Method? {
    _preHandler.let {
      if (it !== this) return it as Method?
    }

    return try {
      val method = Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
      method.takeIf { Modifier.isPublic(it.modifiers) && Modifier.isStatic(it.modifiers) }
    } catch (t: Throwable) {
      null
    }.also { _preHandler = it }
  }

  override fun handleException(context: CoroutineContext, exception: Throwable) {
    if (Build.VERSION.SDK_INT in 26..27) {
      // The invoked result is used only if it really is an UncaughtExceptionHandler, and it runs
      // on the current thread.
      findPreHandlerMethod()
        ?.invoke(null)
        ?.takeIf { it is Thread.UncaughtExceptionHandler }
        ?.let {
          (it as Thread.UncaughtExceptionHandler)
            .uncaughtException(Thread.currentThread(), exception)
        }
    }
  }
}
