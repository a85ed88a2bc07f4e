package app.res;

import com.sunraylabs.tags_for_promo.R;

/** Dialog theme the dialog builders start with. */
public final class TagConfig {
    public static final int DEFAULT_THEME = R.style.DialogAnimation;
}
