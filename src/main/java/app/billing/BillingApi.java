/*
 * Billing backend contract: start a connection, buy or upgrade a SKU, and release it.
 */
package app.billing;

import android.app.Activity;

public interface BillingApi {
    boolean start(boolean b);

    void buy(String s, Activity activity);

    void upgrade(String s, String s1, Activity activity);

    void dispose();
}
