/*
 * Maps the shaper's shadow, outline, checked and unchecked fill and tint color resources to
 * constants; each is a resource id, not a color value.
 */
package res;

import com.sunraylabs.tags_for_promo.R;

public final class ColorIds {
    public static final int shadowColor = R.color.shaper_shadow;
    public static final int outlineColor = R.color.shaper_outline;
    public static final int checkedColor = R.color.shaper_checked;
    public static final int uncheckedColor = R.color.shaper_unchecked;
    public static final int checkedTintColor = R.color.shaper_checked_tint;
    public static final int uncheckedTintColor = R.color.shaper_unchecked_tint;
}
