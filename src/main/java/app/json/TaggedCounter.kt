/*
 * Counts per tag in AppCharsets preferences; isUnderLimit compares the stored int, 0 when missing,
 * against limit.
 */
package app.json

import app.core2.AppCharsets

open class TaggedCounter(private val tag: String, private val limit: Int) : Counter {

    override fun increment() {
        AppCharsets.getInstance().preferences.putInt(tag, limit)
    }

    override val isUnderLimit: Boolean
        get() {
            return AppCharsets.getInstance().preferences.getInt(tag, 0) < limit
        }
}
