/*
 * Exposes the DialogAlarmTheme style resource id as a constant.
 */
package res;

import com.sunraylabs.tags_for_promo.R;

public final class DialogStyles {
    public static final int DialogAlarmTheme = R.style.DialogAlarmTheme;
}
