/*
 * Copies layout resource ids from the app's R class for the purchase widgets.
 */
package app.billing;

import com.sunraylabs.tags_for_promo.R;

/** Layout ids of the purchase widgets. */
public final class Layouts {
    public static final int purchase_button = R.layout.purchase_button;
    public static final int purchase_view = R.layout.purchase_view;
    public static final int donate_vertical_view = R.layout.donate_vertical_view;
    public static final int app_version_body_item = R.layout.app_version_body_item;
    /**
     * This field points at the view_paywall layout, whose name differs from the field's.
     */
    public static final int paywall = R.layout.view_paywall;
}
