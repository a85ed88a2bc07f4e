package p0

class MutableCreationExtras(
    initialExtras: CreationExtras = CreationExtras.Empty
) : CreationExtras() {

    init {
        // Entries are copied once at construction, so later changes to initialExtras are not seen
        // here.
        map().putAll(initialExtras.map())
    }

    override fun <T> get(key: CreationExtras.Key<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return map().get(key) as T?
    }

    /**
     * Associates the specified `value` with the specified `key` in the
     * [CreationExtras] instance.
     *
     * @param key the key to which the `value` will be associated with
     * @param value the value to associate with a given `key`
     */
    fun <T> set(key: CreationExtras.Key<T>, value: T) {
        // Putting an existing key replaces its previous value.
        map().put(key, value)
    }
}
