package app.core;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Shows icons as glyph strings of the icon font (the icon strings come from TagTheme). No icon
 * font file ships with the app, so the glyphs are drawn in the default typeface.
 */
public final class IconResolver {

    private static final IconResolver INSTANCE = new IconResolver();

    private IconResolver() {
    }

    public static IconResolver getInstance() {
        return INSTANCE;
    }

    public static Typeface getTypeface() {
        return Typeface.DEFAULT;
    }

    public static void setIcon(TextView view, String icon) {
        view.setTypeface(getTypeface());
        view.setText(icon);
    }
}
