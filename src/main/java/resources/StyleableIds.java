/*
 * Holds the InfiniteCheckBox attribute array for obtainStyledAttributes, and the indices of its
 * attributes in the TypedArray that call returns.
 */
package resources;

import com.sunraylabs.tags_for_promo.R;

public final class StyleableIds {
    /**
     * The indices below are valid only for a TypedArray obtained with this array.
     */
    public static final int[] infiniteCheckBox = R.styleable.InfiniteCheckBox;
    public static final int borderWidth = R.styleable.InfiniteCheckBox_borderWidth;
    public static final int basePadding = R.styleable.InfiniteCheckBox_basePadding;
    public static final int insetX = R.styleable.InfiniteCheckBox_insetX;
    public static final int insetY = R.styleable.InfiniteCheckBox_insetY;
    public static final int fillColor = R.styleable.InfiniteCheckBox_fillColor;
    public static final int checkedColor = R.styleable.InfiniteCheckBox_checkedColor;
    public static final int uncheckedColor = R.styleable.InfiniteCheckBox_uncheckedColor;
    public static final int borderColor = R.styleable.InfiniteCheckBox_borderColor;
    public static final int showShadow = R.styleable.InfiniteCheckBox_showShadow;
    public static final int pressedRingWidth = R.styleable.InfiniteCheckBox_pressedRingWidth;
}
