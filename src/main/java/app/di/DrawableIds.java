package app.di;

/** Drawable ids of the info screen. */
public final class DrawableIds {
    public static final int backIcon = R.drawable.ic_arrow_back;
}
