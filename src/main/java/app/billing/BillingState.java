/*
 * Read-only view of billing readiness, feature support, owned products, SKU types and known SKU
 * details.
 */
package app.billing;

import app.billing2.Purchase2;
import app.billing2.SkuDetails2;

import java.util.Map;

public interface BillingState {

    boolean isReady();

    boolean isFeatureSupported(int feature);

    Purchase2 getProduct(String sku);

    int getSkuType(String sku);

    Map<String, SkuDetails2> getKnownSkuDetails();

    String getSkuLabel(String sku);
}
