/*
 * Hosts a single text label inside a ShaperFrameLayout and recolors it as the shape animates
 * between checked and unchecked. onInit inflates the layout and finds the TextView;
 * onInitAttributes writes text, size and color into that view, so it relies on onInit having run
 * first. During a check animation onAnimationProgress blends the two colors through interpolate
 * and hands the result to applyTextColor, which subclasses override to tint more than the text.
 * The public setters return this so calls can be chained.
 */
package com.fenlavo.view.widget.shaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.TextView;

import app.core.IconResolver;

import res.DimenIds;
import res.LayoutIds;
import res.StyleableIds;
import res.ViewIds;

public class CheckedButton extends ShaperFrameLayout {

    protected TextView textView;

    /**
     * Label pair used by onCheckedChanged; the text is swapped only when both are non-empty,
     * otherwise the current text stays as it is.
     */
    protected CharSequence checkedText;
    protected CharSequence uncheckedText;
    /**
     * Text colors at the two ends of the check animation; setUncheckedColor changes the second one
     * without repainting, so it shows from the next animation frame.
     */
    protected int checkedColor;
    protected int uncheckedColor;

    public CheckedButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckedButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInitAttributes(final Context context, final AttributeSet attrs) {

        // The TypedArray is recycled in finally even when a lookup throws; any error is printed
        // and swallowed, keeping whatever was already applied to the view.
        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.CheckedButton);

        if (a != null) {
            try {
                final String text = a.getString(StyleableIds.CheckedButton_text);
                // The default comes from the DimenIds.textSize resource, truncated to whole
                // pixels, and is applied in COMPLEX_UNIT_PX so it is not scaled a second time.
                final int textSize = a.getDimensionPixelSize(StyleableIds.CheckedButton_textSize, (int) getResources().getDimension(DimenIds.textSize));

                checkedColor = a.getColor(StyleableIds.CheckedButton_checkedColor, getShape().uncheckedFillColor);
                uncheckedColor = a.getColor(StyleableIds.CheckedButton_uncheckedColor, getShape().checkedFillColor);

                textView.setTextColor(checkedColor);
                textView.setText(text);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    protected void onInit(final Context context) {

        LayoutInflater.from(context).inflate(LayoutIds.checkedButton, this);

        textView = findViewById(ViewIds.textView);
    }

    @Override
    public void onCheckedChanged(final boolean isChecked) {

        if (!TextUtils.isEmpty(checkedText) && !TextUtils.isEmpty(uncheckedText)) {
            setText(isChecked ? checkedText : uncheckedText);
        }
    }

    @Override
    public void onAnimationProgress(final float progress) {

        // The endpoints flip with isAnimating(): while it reports true the blend runs from
        // uncheckedColor toward checkedColor, otherwise from checkedColor toward uncheckedColor,
        // with progress as the fraction.
        final int color = interpolate(progress, isAnimating() ? uncheckedColor : checkedColor, isAnimating() ? checkedColor : uncheckedColor);

        applyTextColor(color);
    }

    public TextView getTextView() {
        return textView;
    }

    protected void applyTextColor(final int color) {
        textView.setTextColor(color);
    }

    public CheckedButton setTextResource(int resId) {
        textView.setText(resId);
        return this;
    }

    public CheckedButton setText(final CharSequence text) {
        textView.setText(text);
        return this;
    }

    public CheckedButton setUncheckedColor(int color) {
        this.uncheckedColor = color;
        return this;
    }

    public CheckedButton setTypeface(Typeface tf) {
        textView.setTypeface(tf);
        return this;
    }

    /**
     * Shows the label in the resolver's icon typeface; returns this so an icon can follow.
     */
    public CheckedButton setIconResolver(IconResolver resolver) {
        textView.setTypeface(IconResolver.getTypeface());
        return this;
    }

    public CheckedButton setIcon(String icon) {
        IconResolver.setIcon(textView, icon);
        return this;
    }
}
