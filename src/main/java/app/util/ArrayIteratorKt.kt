/*
 * Exposes the internal array iterator through a public factory function.
 */
package app.util

fun <T> iteratorOf(array: Array<T>): Iterator<T> = ArrayIterator(array)
