/*
 * Copies the view ids of the purchase widgets from the app's R class. Each field has the same name
 * as its resource, so renaming a resource means changing the line that reads it.
 */
package app.billing;

import com.sunraylabs.tags_for_promo.R;

/** View ids of the purchase widgets. */
public final class Ids {
    /**
     * Ids for the purchase title, details, price and price divider.
     */
    public static final int purchase_title = R.id.purchase_title;
    public static final int purchase_details = R.id.purchase_details;
    public static final int purchase_price = R.id.purchase_price;
    public static final int purchase_price_divider = R.id.purchase_price_divider;
    /**
     * Ids for the app version screen: header, details, body and its list, footer, and the image
     * and text of each body row.
     */
    public static final int app_version_header = R.id.app_version_header;
    public static final int app_version_details = R.id.app_version_details;
    public static final int app_version_body = R.id.app_version_body;
    public static final int app_version_body_recycler_view = R.id.app_version_body_recycler_view;
    public static final int app_version_footer = R.id.app_version_footer;
    public static final int app_version_body_item_image = R.id.app_version_body_item_image;
    public static final int app_version_body_item_text = R.id.app_version_body_item_text;
    /**
     * The four purchase options: discount, one-time, monthly and annual.
     */
    public static final int discount_purchase = R.id.discount_purchase;
    public static final int one_time_purchase = R.id.one_time_purchase;
    public static final int monthly_purchase = R.id.monthly_purchase;
    public static final int annual_purchase = R.id.annual_purchase;
    /**
     * Three donate buttons, numbered 1 to 3.
     */
    public static final int donate_1_button = R.id.donate_1_button;
    public static final int donate_2_button = R.id.donate_2_button;
    public static final int donate_3_button = R.id.donate_3_button;
    /**
     * The paywall's own header, details, body, list and footer, then its four purchase options.
     * These ids are separate from the ones above.
     */
    public static final int paywall_header = R.id.paywall_header;
    public static final int paywall_details = R.id.paywall_details;
    public static final int paywall_body = R.id.paywall_body;
    public static final int paywall_body_recycler_view = R.id.paywall_body_recycler_view;
    public static final int paywall_footer = R.id.paywall_footer;
    public static final int paywall_discount_purchase = R.id.paywall_discount_purchase;
    public static final int paywall_one_time_purchase = R.id.paywall_one_time_purchase;
    public static final int paywall_monthly_purchase = R.id.paywall_monthly_purchase;
    public static final int paywall_annual_purchase = R.id.paywall_annual_purchase;
}
