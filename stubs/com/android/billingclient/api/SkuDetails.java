// Stand-in for Play Billing's SkuDetails: a product's details as JSON (productId, type, title,
// price, price_amount_micros, price_currency_code).
package com.android.billingclient.api;

public final class SkuDetails {
    private final String originalJson;

    public SkuDetails(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
