/*
 * Combines CardSource with Countable and nests a Link that pairs a source with an optional
 * Countable target.
 */
package app.model

interface ExtendedCardSource : CardSource, Countable {

    interface Link {
        val source: CardSource
        val target: Countable?
        fun accepts(username: String): Boolean
    }

}
