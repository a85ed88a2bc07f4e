/*
 * Builds an HTML summary string for a SparseArray of AdPlacement from StringResources texts. Both
 * summary methods return null unless some entry has isValidType set. Otherwise they join the lines
 * from collectLines with a bullet separator. collectLines orders the lines as type 6 products,
 * then type 3 products, then an attempts note, a general note and a subscriptions link line.
 * formatLine produces a line only for types 3 and 6 with attempts above zero.
 */
package app.billing

import android.util.SparseArray
import app.billing2.AdPlacement
import app.core2.StringResources

/**
 *
 * Build description for purchase item
 *
 */
open class ProductDescriptionBuilder(private val res: StringResources) {


    /**
     *
     * Joins the description lines of the products
     *
     * @param products
     * @return null if no product qualifies
     */
    open fun buildSummary(products: SparseArray<AdPlacement>): String? {
        // The separator uses &nbsp; entities, so lines "A" and "B" become "A&nbsp; • &nbsp;B".
        return if (hasPurchasedProduct(products)) collectLines(products).joinToString( separator="&nbsp; • &nbsp;") else null
    }


    open fun buildFullSummary(products: SparseArray<AdPlacement>): String? {
        if(hasPurchasedProduct(products)) {
            val lines = collectLines(products)
            // emptyLines is an overridable hook whose default adds nothing, making this the same
            // as buildSummary.
            lines.addAll(emptyLines())
            return lines.joinToString( separator="&nbsp; • &nbsp;")
        }else{
            return null
        }
    }


    /**
     * Builds the description lines: products of type 6 first, then of type 3, then the notes
     */
    open fun collectLines(products: SparseArray<AdPlacement>): MutableList<String> {

        val lines = mutableListOf<String>()

        // One type 3 product with 2 attempts and a type 6 product with 0 sets this true, giving
        // lines: type 3 line, attempts note, summary note, link line.
        var hasAttempts = false

        // The SparseArray key is read but unused; the placement's own type field decides which
        // pass includes it.
        for (i in 0 until  products.size()) {

            val type = products.keyAt(i)

            val placement = products.valueAt(i)

            if(placement.type == 6) {

                //any listed product with attempts left selects the attempts note
                hasAttempts = hasAttempts || placement.attempts>0

                // A null line, such as for zero attempts, is skipped.
                formatLine(placement)?.let {
                    lines.add(it)
                }
            }

        }

        // A second pass puts all type 3 lines after all type 6 lines, whatever the key order.
        for (i in 0 until  products.size()) {

            val type = products.keyAt(i)

            val placement = products.valueAt(i)

            if(placement.type == 3) {

                //any listed product with attempts left selects the attempts note
                hasAttempts = hasAttempts || placement.attempts>0

                formatLine(placement)?.let {
                    lines.add(it)
                }
            }

        }

        // Exactly one of the two attempts notes is always added.
        if (hasAttempts) {
            lines.add(res.getString(StringIds.attemptsLeftNote))
        } else {
            lines.add(res.getString(StringIds.noAttemptsNote))
        }

        lines.add(res.getString(StringIds.summaryNote))

        // The link text is wrapped in an anchor and passed as the format argument of the next
        // line.
        val cancels = "<a href=\"https://play.google.com/store/account/subscriptions\">" + res.getString(StringIds.subscriptionsLinkText) + "</a>"
        lines.add( res.getFormattedString(
                StringIds.manageSubscriptionsFormat,
                cancels))

        return lines
    }



    /**
     *
     * Extra lines appended by buildFullSummary, empty by default
     *
     */
    open fun emptyLines(): List<String> {
        return emptyList()
    }


    open fun formatLine(product: AdPlacement): String? {


        // The attempts count is also the quantity that picks the plural form.
        val attempts = product.attempts

        val hasAttempts = attempts>0

        val description = product.body

        var line: String? = null

        when (product.type) {

            3 -> {

                val purchase = res.getString(StringIds.type3Title)
                // The period is always rendered with quantity 1.
                val period = res.getQuantityString(PluralIds.type3Period, 1)

                if(hasAttempts) {
                    val num = res.getQuantityString(PluralIds.attempts, attempts)
                    line = res.getFormattedString(StringIds.productLineFormat, purchase, num, description.toString(), period)
                }
            }

            6 -> {

                val purchase = res.getString(StringIds.type6Title)
                val period = res.getQuantityString(PluralIds.type6Period, 1)

                if(hasAttempts) {
                    val num = res.getQuantityString(PluralIds.attempts, attempts)
                    line = res.getFormattedString(StringIds.productLineFormat, purchase, num, description.toString(), period)
                }
            }

        }

        // Stays null for types other than 3 and 6, or when no attempts are left.
        return line

    }

    /**
     * An empty array returns false, so both summaries return null.
     */
    open fun hasPurchasedProduct(products: SparseArray<AdPlacement>): Boolean {
        for (i in 0 until products.size()) {
            val type = products.keyAt(i)
            if (products.valueAt(i).isValidType) return true
        }
        return false
    }


}
