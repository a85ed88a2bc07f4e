/*
 * Exposes the checked button and checked icon layout ids.
 */
package res;

import com.sunraylabs.tags_for_promo.R;

public final class LayoutIds {
    public static final int checkedButton = R.layout.view_checked_button;
    public static final int checkedIcon = R.layout.view_checked_icon;
}
