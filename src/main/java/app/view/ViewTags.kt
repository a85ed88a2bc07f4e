package app.view

import android.view.View
import android.view.ViewGroup
import androidx.core.view.allViews
import androidx.core.view.children

/*
 * Helpers that keep a list of disposables in a view tag, so they can be
 * released together with the view, without touching other tags of the view.
 */

private val disposeTagKey = TagIds.disposablesKey
private val visibilityTagKey = TagIds.visibilityKey


/**
 * allViews includes this view and every descendant; disposeChildren only reaches direct children,
 * not the view itself.
 */
fun View.disposeTree() {
    allViews.forEach {
        getDisposables(it).dispose()
    }
}


fun ViewGroup.disposeChildren() {
    children.forEach {
        getDisposables(it).dispose()
    }
}

/**
 * Creates and stores a list on first access, so asking any view for its list always returns one.
 */
private fun getDisposables(view: View): DisposableList {
    var disposables = view.getTag(disposeTagKey) as DisposableList?
    if (disposables == null) {
        disposables = DisposableList()
        view.setTag(disposeTagKey, disposables)
    }
    return disposables
}

////////////////////Visibility management

fun View.setVisibilityTag(visible:Boolean) {
    setTag(visibilityTagKey,visible)
}
