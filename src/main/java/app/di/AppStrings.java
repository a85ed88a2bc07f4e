package app.di;

/** String ids of the consent fallback texts. */
public final class AppStrings {
    public static final int consent_title = R.string.consent_title;
}
