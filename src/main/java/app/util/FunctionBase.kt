/*
 * A function type that reports how many parameters it takes.
 */
package app.util

interface FunctionBase<out R> : Function<R> {
    val arity: Int
}
