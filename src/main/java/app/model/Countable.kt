/*
 * Labeled item that also reports an enabled flag, a count and a priority.
 */
package app.model

interface Countable : Labeled {
    fun isEnabled(): Boolean

    fun getCount(): Int

    fun getPriority(): Int
}
