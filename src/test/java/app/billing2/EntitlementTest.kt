/*
 * Checks how a purchase record reads its JSON body. The product id becomes the sku, and the time
 * and acknowledged flag are read as given. A record with state 0 and a purchase token counts as
 * purchased; one with state 4, or one without a token, does not.
 */
package app.billing2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EntitlementTest {
    private fun purchase(json: String) = Entitlement("subs", json, "sig", "com.sunraylabs.tags_for_promo")

    @Test
    fun purchasedStateWithATokenCounts() {
        val e = purchase("{\"productId\":\"subs_monthly\",\"purchaseToken\":\"t1\",\"purchaseState\":0,\"purchaseTime\":5,\"acknowledged\":true}")

        assertTrue(e.isPurchased)
        assertTrue(e.isAcknowledged)
        assertEquals("subs_monthly", e.sku)
        assertEquals(5L, e.purchaseTime)
    }

    @Test
    fun pendingOrTokenlessPurchaseDoesNotCount() {
        assertFalse(purchase("{\"productId\":\"subs_monthly\",\"purchaseToken\":\"t1\",\"purchaseState\":4}").isPurchased)
        assertFalse(purchase("{\"productId\":\"subs_monthly\",\"purchaseState\":0}").isPurchased)
    }
}
