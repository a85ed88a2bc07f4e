// Stand-in for Play Billing's BillingClient (com.android.billingclient), which no registry serves.
// Written from the calls in app/billing/PlayBilling.java. It connects at once and answers UNPAID:
// the products asked for are listed with their ids and one price, no purchase is owned, the
// purchase history is empty, and every purchase flow ends with "user cancelled". Callbacks come
// on the main looper, as the real client's do.
// Test hook: the package-private map ownedForTests (empty) is the only way to own a purchase; no
// main code reaches it, so only a test in this package can build a paid state.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BillingClient {
    /** Owned purchases by product type ("inapp", "subs"); test-only, see the header. */
    static final Map<String, List<Purchase>> ownedForTests = new HashMap<>();

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener l) {
        ready = true;
        main.post(() -> l.onBillingSetupFinished(new BillingResult(0, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> out = new ArrayList<>();
        for (String sku : params.skus) {
            out.add(new SkuDetails("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":" + JSONObject.quote(params.type)
                    + ",\"title\":" + JSONObject.quote(sku) + ",\"description\":\"\",\"price\":\"$1.99\""
                    + ",\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\"}"));
        }
        main.post(() -> l.onSkuDetailsResponse(new BillingResult(0, ""), out));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> owned = ownedForTests.get(params.productType);
        List<Purchase> out = owned == null ? new ArrayList<>() : new ArrayList<>(owned);
        main.post(() -> l.onQueryPurchasesResponse(new BillingResult(0, ""), out));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener l) {
        main.post(() -> l.onPurchaseHistoryResponse(new BillingResult(0, ""), new ArrayList<>()));
    }

    /** The flow starts (OK) and then ends with "user cancelled" (1), without a purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(1, "user cancelled"), null));
        return new BillingResult(0, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        BillingResult result = ownedResult(params.purchaseToken);
        main.post(() -> l.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        BillingResult result = ownedResult(params.purchaseToken);
        main.post(() -> l.onConsumeResponse(result, params.purchaseToken));
    }

    /** OK for a token of an owned purchase, else 8 (item not owned). */
    private static BillingResult ownedResult(String token) {
        for (List<Purchase> list : ownedForTests.values()) {
            for (Purchase p : list) {
                if (p.json.optString("purchaseToken").equals(token)) {
                    return new BillingResult(0, "");
                }
            }
        }
        return new BillingResult(8, "item not owned");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
