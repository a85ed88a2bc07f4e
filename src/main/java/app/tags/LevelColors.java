/*
 * Colour resource ids of the five hashtag frequency levels, from max down to min, plus the theme
 * accent colour.
 */
package app.tags;

import com.sunraylabs.tags_for_promo.R;

/** Colours of the hashtag frequency levels. */
public final class LevelColors {
    public static final int max = R.color.level_max;
    public static final int high = R.color.level_high;
    public static final int mid = R.color.level_mid;
    public static final int low = R.color.level_low;
    public static final int min = R.color.level_min;
    public static final int accent = R.color.theme_accent;
}
