package app.resources;

import com.sunraylabs.tags_for_promo.R;

/** Attribute set of the shaped check views. */
public final class StyleableIds {
    public static final int[] SHAPER = R.styleable.Shaper;
}
