/*
 * Holds the drawing and animation state behind a ShaperFrameLayout: it owns the paints, reads the
 * Shaper attributes, turns touch events into press, release and click animations, and drives the
 * change between checked and unchecked colors. Subclasses supply layoutShape and drawShape, which
 * draw with the paints kept here. A touch down starts a ripple and a tint; leaving the bounds or a
 * cancel plays the release animations; lifting inside calls onClick, which either toggles the
 * checked state with a fade or calls the click listener. Colors are blended through the shared
 * ArgbEvaluator, and each fade step is reported to the view through onAnimationProgress.
 */
package com.fenlavo.view.widget.shaper;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.layout.AnimatorEndStartAdapter;
import res.ColorIds;
import res.DimenIds;
import res.StyleableIds;

public abstract class ShaperBase {

    public static final ArgbEvaluator colorEvaluator = new ArgbEvaluator();

    /**
     * Registered only on the fade-in animator, so the change listener hears onCheckedChanging at
     * the start and onCheckedChanged at the end of animated state changes; setChecked without
     * animation notifies it of neither.
     */
    protected final AnimatorEndStartAdapter animatorListener = new AnimatorEndStartAdapter() {

        @Override
        public void onAnimationEnd(Animator animation) {
            if (changeListener != null) {
                changeListener.onCheckedChanged(view, isChecked());
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            if (changeListener != null) {
                changeListener.onCheckedChanging(view, isChecked());
            }
        }
    };

    protected ShaperFrameLayout view;

    protected Paint strokePaint;
    protected Paint fillPaint;
    protected Paint ripplePaint;
    protected Paint shadowPaint;

    protected boolean enabled;
    protected boolean pressed = false;
    protected long lastClickTime = 0;
    protected boolean outlineEnabled;
    protected boolean shadowEnabled;
    protected boolean pulseEnabled;
    protected boolean attached;
    protected boolean checked;
    protected boolean gradientEnabled = true;

    protected int strokeWidth;
    protected int uncheckedFillColor;
    protected int checkedFillColor;
    protected int checkedTintColor;
    protected int uncheckedTintColor;

    /**
     * Value stored by setProgress, which also redraws; a press starts the ripple from this value.
     */
    protected float progress; //animation
    /**
     * Fill color captured when an animated check change starts; updateColor blends from it to the
     * target fill color.
     */
    protected int startColor;
    protected int outlineColor;

    // shadow
    protected int shadowColor;
    protected float shadowRadius;
    protected float shadowDx;
    protected float shadowDy;
    protected float shadowPadding;
    protected float outlineWidth;

    /**
     * Durations in milliseconds: the short one for the press tint and the release fade, the long
     * one for the ripples and the checked fade.
     */
    protected int animationDuration = 200;
    protected int longAnimationDuration = 400;

    protected ObjectAnimator rippleAnimator;
    protected ObjectAnimator rippleFadeAnimator;
    protected ValueAnimator fadeInAnimator;
    protected ObjectAnimator colorAnimator;

    protected ValueAnimator pulseAnimator;
    protected GradientUpdateListener shape;

    /**
     * Minimum number of milliseconds between accepted clicks; with 0 any later click is accepted,
     * but two clicks in the same millisecond are not, because the test in onClick is strictly
     * greater than.
     */
    protected long doubleClickDelay = 0;
    protected Rect touchBounds;

    protected ShaperFrameLayout.CheckedChangeListener changeListener;
    protected View.OnClickListener clickListener;

    public ShaperBase(ShaperFrameLayout view, Context context, TypedArray a) {
        this.view = view;

        view.setFocusable(false);
        view.setClickable(true);
        view.setWillNotDraw(false);

        // Draws in software, which lets Paint shadow layers render on shapes other than text on
        // older API levels, where hardware acceleration does not draw them.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Order matters: the paints take their colors from the attributes just read, the padding
        // depends on the shadow and stroke sizes, and setStrokeWidth writes into ripplePaint, so
        // it must follow initPaints.
        readAttributes(context, a);
        initPaints();
        applyPadding();
        applyShadow();
        setStrokeWidth(strokeWidth);

        // Both animators drive the view's animationProgress property; setRippleValues replaces the
        // ripple animator's values before each use, while the fade animator keeps its
        // strokeWidth-to-0 range and is the one a click starts.
        rippleAnimator = ObjectAnimator.ofFloat(view, "animationProgress", 0f, 0f).setDuration(getLongDuration());
        rippleFadeAnimator = ObjectAnimator.ofFloat(view, "animationProgress", strokeWidth, 0f).setDuration(getLongDuration());

        view.invalidate();
    }

    public boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public boolean isOutlineEnabled() {
        return outlineEnabled;
    }

    public boolean hasShadow() {
        return shadowEnabled;
    }

    public boolean canPulse() {
        // Pulsing needs both the flag and API level Q or later, matching the TargetApi on
        // createPulseAnimator.
        return pulseEnabled && isAndroidQ();
    }

    public boolean isChecked() {
        return checked;
    }

    protected abstract void layoutShape(int offsetX, int offsetY, int w, int h);

    protected abstract void drawShape(Canvas canvas);

    protected void handleTouch(MotionEvent event) {

        if (!view.isEnabled()) {
            return;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                touchBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                pressed = true;
                animatePress();
                break;
            }

            case MotionEvent.ACTION_MOVE: {

                if (pressed && touchBounds != null) {
                    // touchBounds is in the parent's coordinates, while move events are relative
                    // to the view, so left and top are added before the containment test.
                    int x = view.getLeft() + (int) event.getX();
                    int y = view.getTop() + (int) event.getY();

                    if (!touchBounds.contains(x, y)) {
                        pressed = false;
                        animateRelease();
                    }
                }

                break;
            }

            // Only a press that never left the bounds counts as a click.
            case MotionEvent.ACTION_UP: {
                if (pressed) {
                    pressed = false;
                    animateClick();
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (pressed) {
                    pressed = false;
                    animateRelease();
                }
                break;
            }
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        view.invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    public void setOutlineEnabled(boolean outlineEnabled) {
        this.outlineEnabled = outlineEnabled;
    }

    public void setChecked(boolean checked) {
        setCheckedAnimated(checked, false);
    }

    public void setCheckedAnimated(boolean checked, boolean animate) {
        this.checked = checked;
        view.onCheckedChanged(checked);
        applyChecked(animate);
    }

    /**
     * The unchecked and outline colors are stored first because setCheckedColor repaints
     * strokePaint with outlineColor.
     */
    public void setColors(int checkedColor, int normalColor, int outlineColor) {
        this.uncheckedFillColor = normalColor;
        this.outlineColor = outlineColor;
        setCheckedColor(checkedColor);
    }

    /**
     * The tint colors are what the fill fades to while pressed; they are stored before setColors
     * repaints.
     */
    public void setColorsWithTint(int checkedColor, int uncheckedColor, int outlineColor, int checkedTintColor, int uncheckedTintColor) {
        this.checkedTintColor = checkedTintColor;
        this.uncheckedTintColor = uncheckedTintColor;
        setColors(checkedColor, uncheckedColor, outlineColor);
    }

    public void setDoubleClickDelay(long delay) {
        if (delay > 0) {
            this.doubleClickDelay = delay;
        }
    }

    /**
     * Builds a new gradient updater from the colors in effect now; a later color change needs
     * another call to reach it.
     */
    public void updateShape() {
        shape = new GradientUpdateListener.ToggleLinearGradient(checkedFillColor, uncheckedFillColor, checkedTintColor, uncheckedTintColor);
    }

    public boolean isGradientEnabled() {
        return gradientEnabled;
    }

    public void setGradientEnabled(boolean gradientEnabled) {
        this.gradientEnabled = gradientEnabled;
    }

    public void setPulseEnabled(boolean pulseEnabled) {
        this.pulseEnabled = pulseEnabled;
    }

    public void setShape(final GradientUpdateListener shapeUpdater) {
        if (shapeUpdater == null) return;
        this.shape = shapeUpdater;
    }

    protected ObjectAnimator setRippleValues(float... values) {
        if (rippleAnimator != null) {
            rippleAnimator.setFloatValues(values);
        }
        return rippleAnimator;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        ripplePaint.setStrokeWidth(strokeWidth);
    }

    /**
     * setColor replaces the whole ARGB value, so the ripple's alpha of 75 out of 255 has to be
     * reapplied after it.
     */
    public void setCheckedColor(int color) {
        this.checkedFillColor = color;
        fillPaint.setColor(color);
        strokePaint.setColor(outlineColor);
        ripplePaint.setColor(color);
        ripplePaint.setAlpha(75);
        view.invalidate();
    }

    public void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
    }

    protected ValueAnimator createColorAnimator() {
        cancelColorAnimator();

        int currentColor = fillPaint.getColor();
        // A press fades the fill from whatever it shows now, possibly mid-animation, toward the
        // tint of the current state, after stopping any earlier color animation.
        int toColor = isChecked() ? checkedTintColor : uncheckedTintColor;
        colorAnimator = ObjectAnimator.ofObject(fillPaint, "color", colorEvaluator, currentColor, toColor)
                .setDuration(getAnimDuration());
        return colorAnimator;
    }

    protected ObjectAnimator createRippleAnimator() {
        // The ripple grows from the current progress up to strokeWidth.
        return setRippleValues(progress, strokeWidth);
    }

    protected void animateRelease() {
        createRippleReset().start();
        createFadeOutAnimator().start();
    }

    protected void startPulse() {
        if (canPulse()) {
            getPulseAnimator().start();
        }
    }

    /**
     * Created once and reused; its update listener reads shape on every frame, so a shape swapped
     * in later is picked up without a new animator.
     */
    private ValueAnimator getPulseAnimator() {
        if (pulseAnimator == null) {
            pulseAnimator = createPulseAnimator();
        }
        return pulseAnimator;
    }

    protected void animatePress() {
        createRippleAnimator().start();
        createColorAnimator().start();
    }

    /**
     * Unlike setShape, this turns pulsing on and, once attached, restarts the pulse so it begins
     * again from the start.
     */
    public void attachShape(final GradientUpdateListener shapeUpdater) {
        if (shapeUpdater == null) return;

        pulseEnabled = true;
        shape = shapeUpdater;

        if (attached) {
            stopPulse();
            startPulse();
        }
    }

    protected void animateClick() {
        onClick().start();
    }

    protected void stopPulse() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
    }

    protected void cancelColorAnimator() {
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
    }

    protected void applyChecked(boolean animate) {
        if (animate) {
            // A running press or release fade is stopped first so it cannot overwrite the fill
            // during the checked fade, which starts from the color currently on screen.
            cancelColorAnimator();
            startColor = fillPaint.getColor();
            createFadeInAnimator().start();
        } else {
            int color = isChecked() ? checkedFillColor : uncheckedFillColor;
            // Without animation the view is moved straight to its end state.
            view.onAnimationProgress(1);
            fillPaint.setColor(color);
        }

        if (outlineEnabled) {
            // A checked shape hides its outline by making it transparent.
            int color = isChecked() ? Color.TRANSPARENT : outlineColor;
            if (strokePaint != null) {
                strokePaint.setColor(color);
            }
        }
    }

    protected void cancelRippleAnimator() {
        if (rippleAnimator != null) {
            rippleAnimator.cancel();
        }
    }

    protected void updateColor(float fraction) {
        view.onAnimationProgress(fraction);

        int color = isChecked() ? checkedFillColor : uncheckedFillColor;
        // At fraction 0 the fill is startColor, at 1 it is the fill color of the new state, and
        // values in between are blended by the ArgbEvaluator.
        int changedColor = evaluateColor(fraction, startColor, color);
        fillPaint.setColor(changedColor);
    }

    public void setShadow(float radius, float dx, float dy) {
        shadowPaint.setShadowLayer(radius, dx, dy, shadowColor);
    }

    @TargetApi(Build.VERSION_CODES.Q)
    protected ValueAnimator createPulseAnimator() {
        // Runs from 0 to 1 over 3000 ms and back again, without end, handing each fraction and the
        // fill paint to the shape's updateGradient.
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);

        animator.setDuration(3000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (shape == null) return;
                float progress = animation.getAnimatedFraction();
                shape.updateGradient(progress, colorEvaluator, fillPaint, view);
            }
        });
        return animator;
    }

    protected int evaluateColor(float fraction, int startValue, int endValue) {
        return (Integer) colorEvaluator.evaluate(fraction, startValue, endValue);
    }

    protected float computeWidth() {
        // Room needed on one axis is the larger of the shadow's reach and the stroke width: radius
        // 8, dx -2 and stroke 4 give max(10, 4) = 10.
        return Math.max(shadowRadius + Math.abs(shadowDx), strokeWidth);
    }

    protected float computeHeight() {
        return Math.max(shadowRadius + Math.abs(shadowDy), strokeWidth);
    }

    protected int computePaddingX() {
        // Horizontal padding adds the outline width and half the shadow padding: 10 + 2 + 6/2 = 15
        // pixels, truncated to int. Vertical padding leaves shadowPadding out.
        return (int) (computeWidth() + outlineWidth + shadowPadding / 2);
    }

    protected int computePaddingY() {
        return (int) (computeHeight() + outlineWidth);
    }

    protected int getAnimDuration() {
        return animationDuration;
    }

    protected int getLongDuration() {
        return longAnimationDuration;
    }

    protected ValueAnimator createFadeInAnimator() {
        // Built once and reused, so the listeners are added only one time; later calls return the
        // same animator.
        if (fadeInAnimator == null) {
            fadeInAnimator = ValueAnimator.ofFloat(0, 1).setDuration(getLongDuration());
            fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = animation.getAnimatedFraction();
                    updateColor(progress);
                }
            });
            fadeInAnimator.addListener(animatorListener);
        }
        return fadeInAnimator;
    }

    protected ValueAnimator createFadeOutAnimator() {
        cancelColorAnimator();

        int currentColor = fillPaint.getColor();
        int toColor = isChecked() ? checkedFillColor : uncheckedFillColor;
        colorAnimator = ObjectAnimator.ofObject(
                fillPaint,
                "color",
                colorEvaluator,
                currentColor,
                toColor
        ).setDuration(getAnimDuration());

        return colorAnimator;
    }

    protected ObjectAnimator createRippleReset() {
        return setRippleValues(strokeWidth, 0f);
    }

    /**
     * Either toggles the state, which plays the checked fade instead of the release animation, or
     * releases and calls the click listener; a change listener takes precedence over a click
     * listener. A click that comes too soon only releases: with a delay of 500 and a previous
     * click 300 ms ago, nothing else happens. The returned fade animator is what animateClick
     * starts.
     */
    protected ObjectAnimator onClick() {
        if (rippleFadeAnimator != null) {
            cancelRippleAnimator();

            boolean noDoubleClick = SystemClock.elapsedRealtime() - lastClickTime > doubleClickDelay;

            if (changeListener != null && noDoubleClick) {
                lastClickTime = SystemClock.elapsedRealtime();
                setCheckedAnimated(!isChecked(), true);
            } else if (clickListener != null && noDoubleClick) {
                lastClickTime = SystemClock.elapsedRealtime();
                animateRelease();
                clickListener.onClick(view);
            } else {
                animateRelease();
            }
        }

        return rippleFadeAnimator;
    }

    protected void readAttributes(Context context, TypedArray a) {
        Resources res = context.getResources();

        enabled = a.getBoolean(StyleableIds.Shaper_enabled, true);
        view.setEnabled(enabled);

        // Widths are truncated to whole pixels, while shadowPadding keeps its fractional part.
        strokeWidth = (int) a.getDimension(StyleableIds.Shaper_strokeWidth, res.getDimension(DimenIds.strokeWidth));
        outlineWidth = (int) a.getDimension(StyleableIds.Shaper_outlineWidth, res.getDimension(DimenIds.outlineWidth));
        shadowPadding = a.getDimension(StyleableIds.Shaper_shadowPadding, res.getDimension(DimenIds.shadowPadding));

        shadowEnabled = a.getBoolean(StyleableIds.Shaper_shadowEnabled, false);
        pulseEnabled = a.getBoolean(StyleableIds.Shaper_pulseEnabled, false);

        // Shadow values are read only when shadows are on and otherwise stay 0; outlineColor
        // likewise stays 0, fully transparent, when outlines are off.
        if (shadowEnabled) {
            shadowDx = a.getDimension(StyleableIds.Shaper_shadowDx, res.getDimension(DimenIds.shadowDx));
            shadowDy = a.getDimension(StyleableIds.Shaper_shadowDy, res.getDimension(DimenIds.shadowDy));
            shadowRadius = a.getDimension(StyleableIds.Shaper_shadowRadius, res.getDimension(DimenIds.shadowRadius));
            shadowColor = a.getColor(StyleableIds.Shaper_shadowColor, res.getColor(ColorIds.shadowColor));
        }

        outlineEnabled = a.getBoolean(StyleableIds.Shaper_outlineEnabled, false);
        if (outlineEnabled) {
            outlineColor = a.getColor(StyleableIds.Shaper_outlineColor, res.getColor(ColorIds.outlineColor));
        }

        checkedFillColor = a.getColor(StyleableIds.Shaper_checkedColor, res.getColor(ColorIds.checkedColor));
        uncheckedFillColor = a.getColor(StyleableIds.Shaper_uncheckedColor, res.getColor(ColorIds.uncheckedColor));

        checkedTintColor = a.getColor(StyleableIds.Shaper_checkedTintColor, res.getColor(ColorIds.checkedTintColor));
        uncheckedTintColor = a.getColor(StyleableIds.Shaper_uncheckedTintColor, res.getColor(ColorIds.uncheckedTintColor));
    }

    protected void applyPadding() {
        final int paddingHorizontal = computePaddingX();
        final int paddingVertical = computePaddingY();
        view.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
    }

    protected void initPaints() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        strokePaint.setStyle(Paint.Style.STROKE);
        // The outline uses outlineWidth, while the ripple's width comes from strokeWidth through
        // setStrokeWidth.
        strokePaint.setStrokeWidth(outlineWidth);
        strokePaint.setColor(outlineColor);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(checkedFillColor);

        ripplePaint.setStyle(Paint.Style.STROKE);
        ripplePaint.setColor(checkedFillColor);
        ripplePaint.setAlpha(75);
    }

    protected void applyShadow() {
        if (hasShadow()) {
            setShadow(shadowRadius, shadowDx, shadowDy);
        }
    }

    public void setChangeListener(ShaperFrameLayout.CheckedChangeListener listener) {
        changeListener = listener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
