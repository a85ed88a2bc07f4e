package app.threading

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor

@Volatile
private var choreographer: Choreographer? = null

/**
 * Null if building the handler throws, so users must cope with no dispatcher.
 */
val mainDispatcher: MainDispatcher? = kotlin.runCatching {
  HandlerDispatcher(createHandler(Looper.getMainLooper(), async = true))
}.getOrNull()

/**
 * Creates an instance of [Handler] by the provided [looper].
 *
 * [async] specifies the "async" property for fully constructed [Handler]
 * instance.
 *
 * In case version of the SDK doesn't support "async" property then
 * corresponded [Handler] will be constructed without obtaining the flag.
 *
 * @param looper a particular [Looper] instance.
 * @param async "true" to set "async" flag to [Handler] instance.
 *
 * @see [Handler.Handler]
 * @see [Handler.createAsync]
 */
fun createHandler(looper: Looper, async: Boolean): Handler {
  if (!async) {
    return Handler(looper)
  }

  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
    // From P on, the static createAsync factory builds the async handler.
    return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
  }

  val constructor: Constructor<Handler>? = try {
    // constructor taking the async flag, looked up by reflection; it may be missing
    Handler::class.java.getDeclaredConstructor(
      Looper::class.java,
      Handler.Callback::class.java,
      Boolean::class.java
    )
  } catch (ignored: NoSuchMethodException) {
    null
  }

  // If the three-argument constructor is missing, this returns a plain handler without the async
  // flag.
  return if (constructor != null) constructor.newInstance(looper, null, true)
  else Handler(looper)
}
