package app.billing;

import com.sunraylabs.tags_for_promo.R;

/** Plural ids of the purchase summary. */
public final class PluralIds {
    public static final int attempts = R.plurals.billing_1032;
    public static final int type3Period = R.plurals.period_month;
    public static final int type6Period = R.plurals.period_year;
}
