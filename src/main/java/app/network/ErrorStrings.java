package app.network;

import com.sunraylabs.tags_for_promo.R;

/** Texts of network errors. */
public final class ErrorStrings {
    public static final int networkError = R.string.network_error;
}
