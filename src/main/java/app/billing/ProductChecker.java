/*
 * Decides for each SKU whether a purchase is consumed rather than acknowledged.
 */
package app.billing;

public interface ProductChecker {
    boolean isConsumable(String sku);
}
