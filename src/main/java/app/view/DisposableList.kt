package app.view

import app.disposable.Disposable

/**
 * Disposables attached to a view, released in reverse order of addition.
 */
internal class DisposableList {

    private val disposables = arrayListOf<Disposable>()

    /**
     * Releases from the last index down, so later additions go first.
     */
    fun dispose() {
        for (i in disposables.lastIndex downTo 0) {
            disposables[i].dispose()
        }
    }

}
