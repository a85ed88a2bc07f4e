package app.compat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Loads drawables by resource id, vector drawables included, on every API level.
 */
public final class DrawableResolver {

    private DrawableResolver() {
    }

    /**
     * Null when the id is 0 or names no drawable.
     */
    public static Drawable getDrawable(Context context, int resId) {
        if (resId == 0) {
            return null;
        }
        try {
            return AppCompatResources.getDrawable(context, resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
