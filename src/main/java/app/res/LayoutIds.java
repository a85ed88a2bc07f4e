package app.res;

import com.sunraylabs.tags_for_promo.R;

/** Layout ids of the message dialog. */
public final class LayoutIds {
    public static final int DIALOG_MESSAGE = R.layout.dialog_message;
}
