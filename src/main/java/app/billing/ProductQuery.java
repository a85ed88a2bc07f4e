/*
 * Abstract product lookup that also serves as the ProductChecker. Subclasses supply the billing
 * state, the key mapping and the raw product and subscription arrays. The public getters prune
 * empty entries before returning an array.
 */
package app.billing;

import android.util.SparseArray;

import app.billing2.AdBanner;

public abstract class ProductQuery implements ProductChecker {

    public abstract BillingState getState();

    protected abstract String mapKey(String key);

    protected String identity(String key) {
        return key;
    }

    /**
     * true applies the subclass mapping through mapKey; false returns the key unchanged through
     * identity.
     */
    public String resolveSku(String key, boolean useSpecKey) {
        return useSpecKey ? mapKey(key) : identity(key);
    }

    public SparseArray<AdBanner> getProducts() {
        SparseArray<AdBanner> out = loadProducts();
        removeExpired(out);
        return out;
    }

    public SparseArray<AdBanner> getSubscriptions() {
        SparseArray<AdBanner> out = loadSubscriptions();
        removeExpired(out);
        return out;
    }

    protected abstract SparseArray<AdBanner> loadSubscriptions();

    protected abstract SparseArray<AdBanner> loadProducts();

    public boolean isSupportedCode(int feature) {
        return getState().isFeatureSupported(feature);
    }

    public abstract String getProductKey();

    /**
     * Walks backward so that removeAt does not shift entries not yet visited. Null entries and
     * those whose getHasNoProducts() is true are removed in place.
     */
    protected void removeExpired(SparseArray<AdBanner> out) {
        if (out == null || out.size() == 0) {
            return;
        }

        AdBanner banner;
        for (int i = out.size() - 1; i >= 0; i--) {
            banner = out.valueAt(i);
            if (banner == null || banner.getHasNoProducts()) {
                out.removeAt(i);
            }
        }
    }
}
