/*
 * Keeps a saved Parcelable and an insertion-ordered item set; reset clears only the saved state,
 * not the items.
 */
package app.state

import android.os.Parcelable
import app.model2.Item

/**
 * Basic in-memory implementation of [StateHolder].
 */
class DefaultStateHolder : StateHolder {
    private var savedState: Parcelable? = null
    private val items = LinkedHashSet<Item>()

    /**
     * A LinkedHashSet hashes as the sum of its element hashes, so the id ignores order and is 0
     * when there are no items.
     */
    override fun getStateId(): Long = items.hashCode().toLong()

    override fun saveState(): Parcelable? = savedState
    override fun restoreState(state: Parcelable?) {
        savedState = state
    }

    fun getItemSet(): LinkedHashSet<Item> = items

    override fun getItems(): List<Item> = items.toList()
    override fun reset() = restoreState(null)
}
