/*
 * Holds named integer sizes and publishes itself through LiveData when a batch of changes is
 * applied. Callers chain setPlace calls, which only mark the store dirty, and then call apply.
 * Apply posts the store to observers only if some value actually changed.
 */
package app.layout

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

open class BoundsStore : Dimens {
    private val mutableLiveData = MutableLiveData<Dimens>()
    private val placeValues = HashMap<String, Int>()
    private var dirty = false

    open val liveData: LiveData<Dimens>
        get() = mutableLiveData

    override fun get(place: String): Int {
        // A place that was never set reads as 0.
        return placeValues[place] ?: 0
    }

    fun setPlace(
        place: String,
        value: Int
    ): BoundsStore {
        val before = placeValues[place]
        // Dirty stays true until apply. Writing 5 over an existing 5 leaves it unchanged, but
        // writing 5 where there was no entry sets it.
        dirty = dirty || !valuesEqual(before, value)
        placeValues[place] = value
        return this
    }

    fun apply(): BoundsStore {
        if (dirty) {
            mutableLiveData.value = this
        }
        dirty = false
        return this
    }

    private fun valuesEqual(before: Any?, value: Any?): Boolean {
        return before === value || before != null && before == value
    }

    override fun toString(): String {
        val sb = StringBuilder("Bounds {")
        if (!placeValues.isEmpty()) {
            for ((key, value) in placeValues.entries) {
                sb.append(key).append(" : ").append(value).append(", ")
            }
        }
        return sb.append("}").toString()
    }

    open fun observe(
        owner: LifecycleOwner,
        observer: Observer<Dimens>
    ) {
        // After registering, the observer is also handed the current value directly, if there is
        // one.
        this@BoundsStore.liveData.observe(owner, observer)
        val value = this@BoundsStore.liveData.value
        value?.let { observer.onChanged(it) }
    }
}
