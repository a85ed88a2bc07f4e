/*
 * Lets an object absorb another of its type, possibly null.
 */
package app.json

interface Mergeable<T> {
    fun mergeWith(other: T?)
}
