package app.res;

import com.sunraylabs.tags_for_promo.R;

/** Images of the message dialog. */
public final class DrawableIds {
    public static final int INFO_ICON = R.drawable.ic_info;
    public static final int QUESTION_ICON = R.drawable.ic_question;
}
