package app.billing2

import app.error.AppRule
import app.json.Mergeable

/**
 * Owned and pending rules are kept in separate sets.
 */
interface Ownership : Inventory, Mergeable<Ownership> {
    val ownedItems: Set<AppRule>
    val pendingItems : Set<AppRule>
}
