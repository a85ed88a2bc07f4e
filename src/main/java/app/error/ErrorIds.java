package app.error;

import com.sunraylabs.tags_for_promo.R;

/** Texts of billing errors. */
public final class ErrorIds {
    public static final int billing_unavailable = R.string.billing_unavailable;
}
