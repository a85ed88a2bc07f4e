/*
 * Declares a two-argument combiner that can itself be called as a function, paired with a callable
 * spec.
 */
package app.combine

interface Combiner<D1, D2, V : Any> : Combinable<V>,
    kotlin.Function2<D1, D2, V?> {
    val spec: Spec<D1, D2, V>

    fun combine(left: D1, right: D2): V?

    interface Spec<D1, D2, V : Any> : Specifiable,
        kotlin.Function2<D1, D2, V?>
}
