package app.state

import android.os.Parcelable
import app.model2.Item

/**
 * Contract for classes that hold UI state.
 */
interface StateHolder {
    /**
     * Paired with restoreState; null is allowed in both directions.
     */
    fun saveState(): Parcelable?
    fun restoreState(state: Parcelable?)
    fun getItems(): List<Item>
    fun reset()
    fun getStateId(): Long
}
