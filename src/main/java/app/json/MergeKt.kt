package app.json

/**
 * When first is present it is mutated and returned; otherwise second is returned uncopied.
 */
fun <T : Mergeable<T>> merge(first: T?, second: T): T {
    return if (first != null) {
        first.mergeWith(second)
        first
    } else {
        second
    }
}
