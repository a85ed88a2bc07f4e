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

/**
 * A null second keeps first; otherwise as merge.
 */
fun <T : Mergeable<T>> mergeOrReplace(first: T?, second: T?): T? {
    return if (second == null) first else merge(first, second)
}
