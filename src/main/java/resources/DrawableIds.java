/*
 * Maps the checked and negative state icon drawables to resource id constants.
 */
package resources;

import com.sunraylabs.tags_for_promo.R;

public final class DrawableIds {
    public static final int checkedIcon = R.drawable.ic_state_checked;
    public static final int negativeIcon = R.drawable.ic_state_negative;
}
