/*
 * Shows a single tintable icon inside a ShaperFrameLayout and recolors it as the shape animates
 * between checked and unchecked. onInit inflates the layout and finds the ImageView;
 * onInitAttributes, which writes to that view, then loads the drawable, its size and two colors
 * from XML. applyIcon prepares and displays the drawable, applyIconColor tints it, and
 * onAnimationProgress feeds it blended colors unless changeIconColor has been turned off.
 */
package com.fenlavo.view.widget.shaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

import app.compat.DrawableResolver;
import res.LayoutIds;
import res.StyleableIds;
import res.ViewIds;

public class CheckedIcon extends ShaperFrameLayout {

    protected ImageView imageView;

    protected int checkedColor;
    protected int uncheckedColor;

    private int iconSize;
    private Drawable iconDrawable;

    protected boolean changeIconColor = true;

    public CheckedIcon(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckedIcon(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Prefers loading the resource id through DrawableResolver; when the attribute has no id, or
     * the resolver returns null, it falls back to TypedArray.getDrawable, which also covers values
     * such as a plain color.
     */
    private Drawable resolveDrawable(final Context context, final TypedArray array, final int index) {
        if (array.hasValue(index)) {

            final int resourceId = array.getResourceId(index, 0);

            if (resourceId != 0) {
                final Drawable icon = DrawableResolver.getDrawable(context, resourceId);

                if (icon != null) {
                    return icon;
                }
            }
        }

        return array.getDrawable(index); // try get drawable from attribute
    }

    private void applyIcon() {
        if (iconDrawable != null) {

            // Wrapping and mutating gives this view its own drawable state, so the color filter
            // set later does not spread to other users of the same resource.
            iconDrawable = DrawableCompat.wrap(iconDrawable).mutate();

            // An iconSize of 0 means intrinsic size: a 24x24 drawable with size 0 gets bounds
            // 0,0,24,24, while an iconSize of 32 forces a 32x32 square.
            final int w = iconSize == 0 ? iconDrawable.getIntrinsicWidth() : iconSize;
            final int h = iconSize == 0 ? iconDrawable.getIntrinsicHeight() : iconSize;

            iconDrawable.setBounds(0, 0, w, h);
            imageView.setImageDrawable(iconDrawable);
        }
    }

    @Override
    protected void onInitAttributes(final Context context, final AttributeSet attrs) {

        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.CheckedIcon);

        if (a != null) {
            try {
                iconDrawable = resolveDrawable(getContext(), a, StyleableIds.CheckedIcon_icon);
                iconSize = a.getDimensionPixelSize(StyleableIds.CheckedIcon_iconSize, 0);

                checkedColor = a.getColor(StyleableIds.CheckedIcon_checkedColor, getShape().uncheckedFillColor);
                uncheckedColor = a.getColor(StyleableIds.CheckedIcon_uncheckedColor, getShape().checkedFillColor);

                applyIcon();
                applyIconColor(checkedColor);

            } finally {
                a.recycle();
            }
        }
    }

    @Override
    protected void onInit(final Context context) {

        LayoutInflater.from(context).inflate(LayoutIds.checkedIcon, this);

        imageView = findViewById(ViewIds.imageView);
    }

    @Override
    public void onAnimationProgress(final float progress) {

        // With color changes off, the icon keeps the last tint it received.
        if (!changeIconColor) return;

        final int iconColor = interpolate(progress, isAnimating() ? uncheckedColor : checkedColor, isAnimating() ? checkedColor : uncheckedColor);

        applyIconColor(iconColor);
    }

    protected void applyIconColor(final int color) {
        if (iconDrawable != null) {
            // SRC_IN keeps the drawable's alpha shape and replaces its colors with the given one.
            iconDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public void setChangeIconColor(boolean changeIconColor) {
        this.changeIconColor = changeIconColor;
    }

    /**
     * A new drawable gets bounds and is displayed, but carries no tint until applyIconColor runs
     * again, for example on the next animation frame.
     */
    public void setDrawableIcon(final Drawable drawable) {
        this.iconDrawable = drawable;
        applyIcon();
    }

    public void setDrawableIcon(final int resId) {
        this.iconDrawable = DrawableResolver.getDrawable(getContext(), resId);
        applyIcon();
    }
}
