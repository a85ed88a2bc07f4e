package app.layout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import app.core2.AppCharsets;
import com.sunraylabs.tags_for_promo.R;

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

    /**
     * VISIBLE or GONE; a null view is ignored.
     */
    public static void setVisible(View view, boolean visible) {
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Enables or disables the view; a null view is ignored.
     */
    public static void setEnabled(View view, boolean enabled) {
        if (view != null) view.setEnabled(enabled);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A short toast with the string, from the app context.
     */
    public static void showToast(int messageId) {
        Context context = AppCharsets.getInstance().getContext();
        Toast.makeText(context, context.getString(messageId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Width and height of the display in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * The padding the screens keep from the display's edges, in pixels.
     */
    public static int getScreenPadding() {
        return AppCharsets.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.l_size);
    }
}
