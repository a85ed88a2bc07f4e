package p0

/**
 * Extra values, keyed by [b_2], that initializers receive when a factory creates a model.
 */
abstract class a_2 {

    /**
     * Key for use within [a_2].
     */
    interface b_2<T>

    /**
     * b() hands out this live map, so writes through it change these extras.
     */
    private val a: MutableMap<b_2<*>, Any?> = mutableMapOf()

    /**
     * Returns the map holding the stored values.
     */
    fun b(): MutableMap<b_2<*>, Any?> = a

    /**
     * Returns a value associated with the key
     *
     * @param key a [b_2] to identify the returned value
     *
     * @return a value of a given `key` stored in [a_2] or `null`
     */
    abstract fun <T> a(key: b_2<T>): T?

    /**
     * Extras that hold no values.
     */
    object a_3 : a_2() {
        // Always returns null, whatever has been put into its map.
        override fun <T> a(key: b_2<T>): T? = null
    }
}
