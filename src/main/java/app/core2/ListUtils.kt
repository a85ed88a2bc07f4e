/*
 * Collection helpers that accept null: null and empty count alike, and an index out of range gives
 * null instead of throwing.
 */
package app.core2

import android.util.SparseArray

object ListUtils {

    fun interface Predicate<T> {
        fun test(item: T): Boolean
    }

    @JvmStatic
    fun isEmpty(collection: Collection<*>?): Boolean = collection == null || collection.isEmpty()

    @JvmStatic
    fun isNotEmpty(collection: Collection<*>?): Boolean = !isEmpty(collection)

    @JvmStatic
    fun isEmpty(array: SparseArray<*>?): Boolean = array == null || array.size() == 0

    @JvmStatic
    fun isNotEmpty(array: SparseArray<*>?): Boolean = !isEmpty(array)

    @JvmStatic
    fun <T> getOrNull(list: List<T>?, index: Int): T? = list?.getOrNull(index)

    /**
     * index is a position from 0 to size() - 1, not a key; -1 or size() gives null.
     */
    @JvmStatic
    fun <T> valueAtOrNull(array: SparseArray<T>?, index: Int): T? =
        if (array != null && index >= 0 && index < array.size()) array.valueAt(index) else null

    // A random item, or null for a null or empty list
    @JvmStatic
    fun <T> pickItem(list: List<T>?): T? = list?.randomOrNull()

    /**
     * A new ArrayList, so later changes to it leave the source collection as it was.
     */
    @JvmStatic
    fun <T> toList(collection: Collection<T>): MutableList<T> = ArrayList(collection)

    /**
     * Removes through the iterator, so the collection must support Iterator.remove; e.g. removing
     * even numbers from [1, 2, 4] leaves [1] and returns true.
     */
    @JvmStatic
    fun <T> removeIf(collection: MutableCollection<T>, predicate: Predicate<in T>): Boolean {
        val iterator = collection.iterator()
        var removed = false
        while (iterator.hasNext()) {
            if (predicate.test(iterator.next())) {
                iterator.remove()
                removed = true
            }
        }
        return removed
    }
}
