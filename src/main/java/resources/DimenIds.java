/*
 * Maps the InfiniteCheckBox border width and padding dimension resources to constants.
 */
package resources;

import com.sunraylabs.tags_for_promo.R;

public final class DimenIds {
    public static final int defaultBorderWidth = R.dimen.infinite_check_box_border_width;
    public static final int defaultBasePadding = R.dimen.infinite_check_box_padding;
}
