/*
 * Walks an array front to back and throws NoSuchElementException past the end.
 */
package app.util

import java.util.NoSuchElementException

internal class ArrayIterator<T>(private val array: Array<T>) : Iterator<T> {
    private var index = 0
    override fun hasNext(): Boolean = index < array.size

    override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undoing the increment keeps index at the array size, so hasNext stays false.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
