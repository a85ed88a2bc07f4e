/*
 * Each field holds the R.string id of the same name as a plain static int, so code in this package
 * reads the ids from this class.
 */
package app.consent2;

/** String ids of the consent title and status line. */
public final class GeneralStrings {
    public static final int consent_title = R.string.consent_title;
    public static final int consent_status = R.string.consent_status;
    public static final int consent_status_unknown = R.string.consent_status_unknown;
    /**
     * The status ids cover three states: unknown, personalized and non-personalized.
     */
    public static final int consent_status_personalized = R.string.consent_status_personalized;
    public static final int consent_status_non_personalized = R.string.consent_status_non_personalized;
}
