/*
 * Copies generated R.id values into public static final int constants under names of their own, so
 * some names differ from the ids they hold.
 */
package app.di;

/** View ids of the info screen and its purchase fragment. */
public final class ViewIds {
    public static final int fragmentContainer = R.id.fragment_container;
    /**
     * The name toolbar holds the info_toolbar id, not an id called toolbar.
     */
    public static final int toolbar = R.id.info_toolbar;
    public static final int campaign_card = R.id.campaign_card;
    public static final int divider = R.id.divider;
    public static final int name_view = R.id.name_view;
    public static final int privacy_view = R.id.privacy_view;
    public static final int purchases_view = R.id.purchases_view;
    public static final int support_email_view = R.id.support_email_view;
    public static final int support_phone_view = R.id.support_phone_view;
    public static final int terms_view = R.id.terms_view;
    public static final int title_view = R.id.title_view;
    public static final int token_view = R.id.token_view;
    /**
     * The version_text and version_view constants hold two separate ids.
     */
    public static final int version_text = R.id.version_text;
    public static final int version_view = R.id.version_view;
}
