/*
 * Extends CheckedButton by placing a drawable beside the label as a compound drawable of the
 * inherited TextView, tinted with the same color as the text. onInitAttributes replaces the
 * parent's attribute reading and sets text, colors, icon padding and the icon itself. After each
 * measure pass, updateIconOffset works out where the icon sits: positions 1 and 3 use no offset,
 * while other positions shift the icon so that icon and text are centered together. updateIcon
 * then sets the drawable's bounds and puts it in the start or end slot, rewriting the slots only
 * when needed.
 */
package com.fenlavo.view.widget.shaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;

import app.compat.DrawableResolver;
import res.DimenIds;
import res.StyleableIds;

public class CheckedIconButton extends CheckedButton {

    private int iconPadding;
    private int iconSize;
    private int iconOffset;
    /**
     * Values 1 and 2 put the icon in the start slot and any other value in the end slot; 1 and 3
     * keep it flush, while the others center it with the text. Defaults to 1.
     */
    private int iconPosition;

    private Drawable iconDrawable;

    public CheckedIconButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckedIconButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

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

    private boolean isRtl() {
        return ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    private void applyCompoundDrawables(final boolean putOnLeft) {
        if (putOnLeft) {
            TextViewCompat.setCompoundDrawablesRelative(textView, iconDrawable, null, null, null);
        } else {
            TextViewCompat.setCompoundDrawablesRelative(textView, null, null, iconDrawable, null);
        }
    }

    private void updateIcon(final boolean forceInvalidate) {
        if (iconDrawable != null) {

            // Wraps and mutates on each call so the tint from applyTextColor stays with this view;
            // the field then holds the wrapper, which is the instance the slot comparisons match
            // against.
            iconDrawable = DrawableCompat.wrap(iconDrawable).mutate();

            final int w = iconSize == 0 ? iconDrawable.getIntrinsicWidth() : iconSize;
            final int h = iconSize == 0 ? iconDrawable.getIntrinsicHeight() : iconSize;

            // Only the horizontal position shifts and the width stays w: an offset of -69 with a
            // 24 px icon gives left -69 and right -45.
            iconDrawable.setBounds(iconOffset, 0, w + iconOffset, h);
        }

        final boolean shouldPutOnLeft = iconPosition == 1 || iconPosition == 2;

        if (forceInvalidate) {
            applyCompoundDrawables(shouldPutOnLeft);
        } else {

            final Drawable[] icons = TextViewCompat.getCompoundDrawablesRelative(textView);
            final Drawable iconStart = icons[0];
            final Drawable iconEnd = icons[2];

            // Without forcing, the slots are rewritten only when the chosen slot does not already
            // hold this exact drawable instance.
            if ((shouldPutOnLeft && iconStart != iconDrawable) || (!shouldPutOnLeft && iconEnd != iconDrawable)) {
                applyCompoundDrawables(shouldPutOnLeft);
            }
        }
    }

    private void updateIconOffset() {

        // Nothing can be placed before the text has a layout, so a setDrawableIcon call made
        // before the first layout takes effect at the next onMeasure.
        if (iconDrawable == null || textView.getLayout() == null)
            return;

        if (iconPosition == 1 || iconPosition == 3) { // icon on left or right
            iconOffset = 0;
            updateIcon(false);
            return;
        }

        final Paint textPaint = textView.getPaint();

        final String text = textView.getText().toString();
        final String allContentText = textView.getTransformationMethod() != null ? textView.getTransformationMethod().getTransformation(text, this).toString() : text;
        // The transformation method is applied so the width matches the displayed text, and the
        // width is capped at the layout's ellipsized width for a truncated label.
        final int textWidth = Math.min((int) textPaint.measureText(allContentText), textView.getLayout().getEllipsizedWidth());
        final int iconWidth = iconSize == 0 ? iconDrawable.getIntrinsicWidth() : iconSize;
        // Half of the space left after text, paddings, icon and gap: width 300, text 100, paddings
        // 15 and 15, icon 24 and gap 8 give (300-100-15-24-8-15)/2 = 69.
        final int iconOffset = (getMeasuredWidth() - textWidth - ViewCompat.getPaddingStart(this) - iconWidth - iconPadding - ViewCompat.getPaddingEnd(this)) / 2;

        // The sign of the shift follows the side the icon ends up on: in a left-to-right layout,
        // position 4 gives +69 and other positions -69, and a right-to-left layout flips both.
        final boolean shouldPutOnLeft = isRtl() != (iconPosition == 4); // on right

        final int offsetDiff = shouldPutOnLeft ? -iconOffset : iconOffset;

        // Updating only on change keeps repeated measure passes from setting the drawables again;
        // a new icon from setDrawableIcon is placed even when the offset stays.
        final Drawable[] icons = TextViewCompat.getCompoundDrawablesRelative(textView);
        if (this.iconOffset != offsetDiff || (icons[0] != iconDrawable && icons[2] != iconDrawable)) {
            this.iconOffset = offsetDiff;
            updateIcon(false);
        }
    }

    @Override
    protected void onInitAttributes(final Context context, final AttributeSet attrs) {

        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.CheckedIconButton);

        if (a != null) {
            try {
                iconPadding = a.getDimensionPixelSize(StyleableIds.CheckedIconButton_iconPadding, 0);
                iconDrawable = resolveDrawable(getContext(), a, StyleableIds.CheckedIconButton_icon);

                iconPosition = a.getInteger(StyleableIds.CheckedIconButton_iconPosition, 1);
                iconSize = a.getDimensionPixelSize(StyleableIds.CheckedIconButton_iconSize, 0);

                final String text = a.getString(StyleableIds.CheckedIconButton_text);
                final int textSize = a.getDimensionPixelSize(StyleableIds.CheckedIconButton_textSize, (int) getResources().getDimension(DimenIds.textSize));

                checkedColor = a.getColor(StyleableIds.CheckedIconButton_checkedColor, getShape().uncheckedFillColor);
                uncheckedColor = a.getColor(StyleableIds.CheckedIconButton_uncheckedColor, getShape().checkedFillColor);

                textView.setTextColor(checkedColor);
                textView.setText(text);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                textView.setCompoundDrawablePadding(iconPadding);

                // Forces the slots to be written when an icon was supplied; with no icon the slot
                // comparison still runs and clears a drawable found in the target slot.
                updateIcon(iconDrawable != null);

            } finally {
                a.recycle();
            }
        }
    }

    @Override
    protected void applyTextColor(final int color) {
        super.applyTextColor(color);

        if (iconDrawable != null) {
            iconDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs after super.onMeasure so that getMeasuredWidth and the text layout reflect this
        // pass.
        updateIconOffset();
    }

    public void setDrawableIcon(final Drawable drawable) {
        this.iconDrawable = drawable;
        updateIconOffset();
    }

    public void setDrawableIcon(final int resId) {
        this.iconDrawable = DrawableResolver.getDrawable(getContext(), resId);
        updateIconOffset();
    }

}
