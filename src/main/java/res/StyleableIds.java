/*
 * Gives the shaper widgets attribute arrays to pass to obtainStyledAttributes, and the indices for
 * reading each attribute from the TypedArray that call returns. Each index is a position within
 * one array only, so it must be used with the TypedArray obtained from that array.
 */
package res;

import com.sunraylabs.tags_for_promo.R;

public final class StyleableIds {
    /**
     * The Shaper_ indices belong to the R.styleable.Shaper array, which is not held here;
     * styleable.StyleableIds.ShaperStyle holds it.
     */
    public static final int Shaper_enabled = R.styleable.Shaper_enabled;
    public static final int Shaper_strokeWidth = R.styleable.Shaper_strokeWidth;
    public static final int Shaper_outlineWidth = R.styleable.Shaper_outlineWidth;
    public static final int Shaper_shadowPadding = R.styleable.Shaper_shadowPadding;
    public static final int Shaper_shadowEnabled = R.styleable.Shaper_shadowEnabled;
    public static final int Shaper_pulseEnabled = R.styleable.Shaper_pulseEnabled;
    public static final int Shaper_shadowDx = R.styleable.Shaper_shadowDx;
    public static final int Shaper_shadowDy = R.styleable.Shaper_shadowDy;
    public static final int Shaper_shadowRadius = R.styleable.Shaper_shadowRadius;
    public static final int Shaper_shadowColor = R.styleable.Shaper_shadowColor;
    public static final int Shaper_outlineEnabled = R.styleable.Shaper_outlineEnabled;
    public static final int Shaper_outlineColor = R.styleable.Shaper_outlineColor;
    /**
     * Attributes that share a name across arrays, such as checkedColor, still have separate
     * indices, one for each array.
     */
    public static final int Shaper_checkedColor = R.styleable.Shaper_checkedColor;
    public static final int Shaper_uncheckedColor = R.styleable.Shaper_uncheckedColor;
    public static final int Shaper_checkedTintColor = R.styleable.Shaper_checkedTintColor;
    public static final int Shaper_uncheckedTintColor = R.styleable.Shaper_uncheckedTintColor;
    /**
     * CheckedButton and the indices after it read a button's text, text size and both colors.
     */
    public static final int[] CheckedButton = R.styleable.CheckedButton;
    public static final int CheckedButton_text = R.styleable.CheckedButton_text;
    public static final int CheckedButton_textSize = R.styleable.CheckedButton_textSize;
    public static final int CheckedButton_checkedColor = R.styleable.CheckedButton_checkedColor;
    public static final int CheckedButton_uncheckedColor = R.styleable.CheckedButton_uncheckedColor;
    /**
     * The CheckedIcon indices read the icon, its size and both colors.
     */
    public static final int[] CheckedIcon = R.styleable.CheckedIcon;
    public static final int CheckedIcon_icon = R.styleable.CheckedIcon_icon;
    public static final int CheckedIcon_iconSize = R.styleable.CheckedIcon_iconSize;
    public static final int CheckedIcon_checkedColor = R.styleable.CheckedIcon_checkedColor;
    public static final int CheckedIcon_uncheckedColor = R.styleable.CheckedIcon_uncheckedColor;
    /**
     * CheckedIconButton combines the icon and text attributes and adds the icon's padding and
     * position.
     */
    public static final int[] CheckedIconButton = R.styleable.CheckedIconButton;
    public static final int CheckedIconButton_iconPadding = R.styleable.CheckedIconButton_iconPadding;
    public static final int CheckedIconButton_icon = R.styleable.CheckedIconButton_icon;
    public static final int CheckedIconButton_iconPosition = R.styleable.CheckedIconButton_iconPosition;
    public static final int CheckedIconButton_iconSize = R.styleable.CheckedIconButton_iconSize;
    public static final int CheckedIconButton_text = R.styleable.CheckedIconButton_text;
    public static final int CheckedIconButton_textSize = R.styleable.CheckedIconButton_textSize;
    public static final int CheckedIconButton_checkedColor = R.styleable.CheckedIconButton_checkedColor;
    public static final int CheckedIconButton_uncheckedColor = R.styleable.CheckedIconButton_uncheckedColor;
}
