/*
 * Extends Inventory with owned and pending entitlement sets, mergeable with another Ownership.
 */
package app.billing2

import app.json.Mergeable

interface Ownership : Inventory, Mergeable<Ownership> {
    val ownedItems: Set<Entitlement2>
    val pendingItems : Set<Entitlement2>
}
