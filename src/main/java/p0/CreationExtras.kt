package p0

/**
 * Extra values, keyed by [Key], that initializers receive when a factory creates a model.
 */
abstract class CreationExtras {

    /**
     * Key for use within [CreationExtras].
     */
    interface Key<T>

    /**
     * map() hands out this live map, so writes through it change these extras.
     */
    private val map: MutableMap<Key<*>, Any?> = mutableMapOf()

    /**
     * Returns the map holding the stored values.
     */
    fun map(): MutableMap<Key<*>, Any?> = map

    /**
     * Returns a value associated with the key
     *
     * @param key a [Key] to identify the returned value
     *
     * @return a value of a given `key` stored in [CreationExtras] or `null`
     */
    abstract fun <T> get(key: Key<T>): T?

    /**
     * Extras that hold no values.
     */
    object Empty : CreationExtras() {
        // Always returns null, whatever has been put into its map.
        override fun <T> get(key: Key<T>): T? = null
    }
}
