/*
 * Maps the InfiniteCheckBox fill, checked, unchecked and border color resources to constants;
 * these are resource ids, not color values.
 */
package resources;

import com.sunraylabs.tags_for_promo.R;

public final class ColorIds {
    public static final int defaultFill = R.color.infinite_check_box_fill;
    public static final int defaultChecked = R.color.infinite_check_box_checked;
    public static final int defaultUnchecked = R.color.infinite_check_box_unchecked;
    public static final int defaultBorder = R.color.infinite_check_box_border;
}
