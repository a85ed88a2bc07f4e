package app.core2

/**
 * Looks up string resources by id: plain, formatted with arguments, or chosen by quantity.
 */
interface StringResources {
    fun getFormattedString(id: Int, vararg args: Any): String

    fun getQuantityString(id: Int, quantity: Int): String

    fun getString(id: Int): String
}
