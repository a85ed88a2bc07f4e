package app.layout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * A background that shows pressedColor while pressed: as a ripple, or else as a flat color
     * over a transparent rest state.
     */
    public static Drawable createPressedBackground(Context context, int pressedColor, boolean ripple) {
        if (ripple) {
            return new RippleDrawable(ColorStateList.valueOf(pressedColor), null, new ColorDrawable(Color.WHITE));
        }
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        return background;
    }

    /**
     * dp to whole pixels at the display's density, rounded.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
