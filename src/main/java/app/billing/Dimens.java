/*
 * Copies dimension resource ids from the app's R class, so the purchase widgets read them from one
 * place.
 */
package app.billing;

import com.sunraylabs.tags_for_promo.R;

/** Dimension ids of the purchase widgets. */
public final class Dimens {
    public static final int purchase_price_text_size = R.dimen.purchase_price_text_size;
    public static final int purchase_price_text_size_long = R.dimen.purchase_price_text_size_long;
    public static final int app_version_body_item_space = R.dimen.app_version_body_item_space;
    /**
     * These two camel-case fields point at resources with different names.
     */
    public static final int titleTextSize = R.dimen.paywall_title_text_size;
    public static final int textSize = R.dimen.purchase_span_text_size;
}
