/*
 * Resource ids of the message dialog's default texts: its title, its message, and its positive,
 * negative, neutral and confirm button labels.
 */
package app.res;

import com.sunraylabs.tags_for_promo.R;

/** Default texts of the message dialog. */
public final class StringIds {
    public static final int TITLE = R.string.dialog_title;
    public static final int MESSAGE = R.string.dialog_message;
    public static final int POSITIVE = R.string.dialog_ok;
    public static final int NEGATIVE = R.string.cancel;
    public static final int NEUTRAL = R.string.dialog_later;
    public static final int CONFIRM = R.string.dialog_yes;
}
