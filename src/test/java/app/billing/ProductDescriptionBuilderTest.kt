// Waits for app.json.JsonModel (AdPlacement needs it through ColorScheme): move it to
// src/test/java once the json models are in the build.
package app.billing

import android.util.SparseArray
import org.robolectric.RuntimeEnvironment
import app.billing2.AdPlacement
import app.core2.AndroidResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProductDescriptionBuilderTest {
    private val builder = ProductDescriptionBuilder(AndroidResources(RuntimeEnvironment.getApplication()))

    /**
     * Helper building a placement whose type also names it and its sku; attempts becomes the
     * period count in the line (1 gives "1 month", 2 gives "2 months") and body becomes the price
     * shown.
     */
    private fun product(type: Int, attempts: Int, price: String) =
        AdPlacement(type, "p$type", "sku$type", null, null).also {
            it.attempts = attempts
            it.body = price
        }

    @Test
    fun summaryListsAnnualBeforeMonthlyWithPricesAndNotes() {
        // SparseArray keeps keys in ascending order, so monthly (3) comes before annual (6) here,
        // yet the expected summary puts annual first.
        val products = SparseArray<AdPlacement>()
        products.put(3, product(3, 1, "$1.99"))
        products.put(6, product(6, 2, "$19.99"))

        // The summary joins its lines with "&nbsp; • &nbsp;", so splitting on it gives them back;
        // the result is null when no product type is valid, hence the non-null assertion.
        val lines = builder.buildSummary(products)!!.split("&nbsp; • &nbsp;")

        assertEquals(
            listOf(
                "Annual subscription: 2 months for $19.99, renews every year.",
                "Monthly subscription: 1 month for $1.99, renews every month.",
                "The price covers the first period; after it the subscription renews on its own unless you cancel it.",
                "Payment is charged to your Google Play account when you confirm the purchase.",
                "You can manage or cancel your subscriptions in <a href=\"https://play.google.com/store/account/subscriptions\">Google Play subscriptions</a>."
            ),
            lines
        )
    }

    @Test
    fun productWithoutAttemptsGivesNoLineAndTheOtherNote() {
        val products = SparseArray<AdPlacement>()
        // With zero attempts the product gives no line, leaving three: a different renewal note
        // first, then the payment and management notes.
        products.put(3, product(3, 0, "$1.99"))

        val lines = builder.buildSummary(products)!!.split("&nbsp; • &nbsp;")

        assertEquals(3, lines.size)
        assertEquals("Subscriptions renew on their own unless you cancel them at least 24 hours before the period ends.", lines[0])
    }

    @Test
    fun noSummaryWithoutAValidProductType() {
        val products = SparseArray<AdPlacement>()
        // Type 7 is neither 3 nor 6, so nothing is built and the summary is null.
        products.put(7, product(7, 1, "$4.99"))

        assertNull(builder.buildSummary(products))
    }
}
