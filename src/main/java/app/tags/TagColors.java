package app.tags;

import com.sunraylabs.tags_for_promo.R;

/** Colour of a tag without its own colour. */
public final class TagColors {
    public static final int DEFAULT = R.color.tag_default;
}
