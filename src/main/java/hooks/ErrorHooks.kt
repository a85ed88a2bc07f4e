package hooks

import io.reactivex.plugins.RxJavaPlugins

/**
 * Routes the errors that nothing else catches (undeliverable RxJava 2 and 3 errors) to one handler.
 */
object ErrorHooks {
    @JvmStatic
    fun setErrorHandler(handler: (Throwable) -> Unit) {
        RxJavaPlugins.setErrorHandler { handler(it) }
        io.reactivex.rxjava3.plugins.RxJavaPlugins.setErrorHandler { handler(it) }
    }
}
