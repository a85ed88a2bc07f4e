package p0

class d_2(
    initialExtras: a_2 = a_2.a_3
) : a_2() {

    init {
        // Entries are copied once at construction, so later changes to initialExtras are not seen
        // here.
        b().putAll(initialExtras.b())
    }

    override fun <T> a(key: a_2.b_2<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return b().get(key) as T?
    }

    /**
     * Associates the specified `value` with the specified `key` in the
     * [a_2] instance.
     *
     * @param key the key to which the `value` will be associated with
     * @param value the value to associate with a given `key`
     */
    fun <T> c(key: a_2.b_2<T>, value: T) {
        // Putting an existing key replaces its previous value.
        b().put(key, value)
    }
}
