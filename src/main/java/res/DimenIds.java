/*
 * Maps the shaper's stroke and outline widths, shadow padding, offsets, radius and text size to
 * constants. These are resource ids, not sizes, so they must be resolved through Resources before
 * use.
 */
package res;

import com.sunraylabs.tags_for_promo.R;

public final class DimenIds {
    public static final int strokeWidth = R.dimen.shaper_stroke_width;
    public static final int outlineWidth = R.dimen.shaper_outline_width;
    public static final int shadowPadding = R.dimen.shaper_shadow_padding;
    public static final int shadowDx = R.dimen.shaper_shadow_dx;
    public static final int shadowDy = R.dimen.shaper_shadow_dy;
    public static final int shadowRadius = R.dimen.shaper_shadow_radius;
    public static final int textSize = R.dimen.shaper_text_size;
}
