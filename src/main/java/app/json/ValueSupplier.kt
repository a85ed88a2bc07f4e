/*
 * A functional interface whose call yields a value of type T.
 */
package app.json

fun interface ValueSupplier<out T> {

    fun call(): T
}
