/*
 * Combines Inventory with the ability to merge in another Inventory.
 */
package app.billing2

import app.json.Mergeable

interface Catalog : Inventory, Mergeable<Inventory> {

}
