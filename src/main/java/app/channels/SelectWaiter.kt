/*
 * Wraps a Waiter clause; toString shows it inside a tagged label.
 */
package app.channels

import kotlinx.coroutines.Waiter

private class SelectWaiter(@JvmField val clause: Waiter) {

    override fun toString(): String = "WaiterEB($clause)"
}
