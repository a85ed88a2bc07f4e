/*
 * Base with empty lifecycle hooks, so subclasses override only the ones they need.
 */
package app.core

open class LifecycleCallbacks {

    open fun onStart() {}
    open fun onStop() {}
    open fun onDestroy() {}
    open fun notifyChanged() {}
}
