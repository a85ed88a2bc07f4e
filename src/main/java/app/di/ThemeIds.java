package app.di;

/** Theme ids of the info screen; it sets its own toolbar as the action bar. */
public final class ThemeIds {
    public static final int infoTheme = R.style.AppTheme_NoActionBar;
}
