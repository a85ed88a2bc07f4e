/*
 * Holds one banner's text and its placements, keyed by integer in a SparseArray. hasNoProducts is
 * true when that array has no entries.
 */
package app.billing2

import android.util.SparseArray

class AdBanner(
    val type: Int,
    val header: CharSequence,
    val footer: CharSequence?,
    val body: CharSequence?,
    val items: List<Pair<Int, String>>?,
    val label: CharSequence?,
    val products: SparseArray<AdPlacement>
) {
    private var pending: Boolean? = null
    val hasNoProducts
        get() = products.size() == 0
    override fun toString(): String {
        return "AV{t=${type}, h=${header}, p=${pending}}"
    }
}
