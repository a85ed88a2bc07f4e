/*
 * Ids of the views in the message dialog layout: its image, title, message, and positive, negative
 * and neutral buttons, which dialog code looks up.
 */
package app.res;

import com.sunraylabs.tags_for_promo.R;

/** View ids of the message dialog. */
public final class ViewIds {
    public static final int IMAGE = R.id.dialog_image;
    public static final int TITLE = R.id.dialog_title;
    public static final int MESSAGE = R.id.dialog_message;
    public static final int POSITIVE_BUTTON = R.id.dialog_positive_button;
    public static final int NEGATIVE_BUTTON = R.id.dialog_negative_button;
    public static final int NEUTRAL_BUTTON = R.id.dialog_neutral_button;
}
