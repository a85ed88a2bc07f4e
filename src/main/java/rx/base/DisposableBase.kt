/*
 * Adds to Task3 an optional disposable, which disposeSubscription disposes only when it is present
 * and not yet disposed.
 */
package rx.base

import app.disposable.Disposable
import app.task.Task3

abstract class DisposableBase<T>() : Task3<T>() {

    private var disposable: Disposable? = null

    protected open fun disposeSubscription() {
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }
}
