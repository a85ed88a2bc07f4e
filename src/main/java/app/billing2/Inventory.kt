/*
 * Adds a list of purchase items, entries possibly null, to ProductSource.
 */
package app.billing2

interface Inventory : ProductSource {
    val items: List<PurchaseItem?>
}
