/*
 * Callback base whose hooks default to no-ops. Subclasses must override onResults and onError,
 * because their defaults throw a NullPointerException.
 */
package app.billing;

public class BillingListener {
    public void onResults(ProductStatus data) {
        throw null;
    }

    public void onError(BillingException e) {
        throw null;
    }

    public void onDisposed() {

    }

    public void onConnected() {

    }

    public void onMessage(String msg) {

    }

    public void onQueryStarted() {

    }


    public void onPurchasesRestored() {

    }

    public void onSkuDetailsLoaded() {

    }
}
