/*
 * Copies string resource ids from the app's R class for the purchase summary and its messages.
 * Several field names differ from their resource names.
 */
package app.billing;

import com.sunraylabs.tags_for_promo.R;

/** String ids of the purchase summary. */
public final class StringIds {
    /**
     * These two point at the month and year subscription titles.
     */
    public static final int type3Title = R.string.subscription_month_title;
    public static final int type6Title = R.string.subscription_year_title;
    public static final int productLineFormat = R.string.product_line_format;
    public static final int attemptsLeftNote = R.string.attempts_left_note;
    public static final int noAttemptsNote = R.string.no_attempts_note;
    public static final int summaryNote = R.string.summary_note;
    public static final int subscriptionsLinkText = R.string.subscriptions_link_text;
    public static final int manageSubscriptionsFormat = R.string.manage_subscriptions_format;
    public static final int product_name_suffix = R.string.product_name_suffix;
    /**
     * This field points at the purchase_message string.
     */
    public static final int alreadyOwned = R.string.purchase_message;
    public static final int purchaseCompleted = R.string.purchase_completed;
}
