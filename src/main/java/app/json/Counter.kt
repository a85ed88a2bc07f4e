/*
 * A counter that can be incremented and checked against a limit.
 */
package app.json

interface Counter {
    fun increment()
    val isUnderLimit: Boolean
}
