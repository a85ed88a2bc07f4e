/*
 * A circular toggle image that moves among caller-supplied check states held in a StateHolder. It
 * tints the state's icon and draws a fill disc, an optional border and shadow, and a press ring
 * behind the image. Touches drive ObjectAnimators on the animationProgress property, which sets
 * the ring's stroke width and redraws, and releasing also fires the listener set with
 * setOnClickListener2. States are installed through setStateList or its one-, two- and three-state
 * wrappers. applyState then selects one and recolors the icon, fill and border, either at once or
 * through a 400 ms color blend.
 */
package com.fenlavo.view.widget.infinite;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.layout.AnimatorEndStartAdapter;

import states.CheckState;
import states.OnCheckedChangeListener;
import states.StateBunch;
import states.StateHolder;

import resources.ColorIds;
import resources.DimenIds;
import resources.DrawableIds;
import resources.StyleableIds;

@Deprecated
public class InfiniteCheckBox extends AppCompatImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pressedRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int animationDuration = 400;
    private View.OnClickListener clickListener;
    private ObjectAnimator pressAnimator;
    private ObjectAnimator releaseAnimator;
    private ValueAnimator checkAnimator;
    /**
     * Current press-ring stroke width in pixels. The animators write it through
     * setAnimationProgress, and onDraw reads it.
     */
    private float animationProgress;
    private float basePadding;
    private float borderWidth;
    private float insetX;
    private float insetY;
    private boolean showBorder;
    private int borderColor;
    private int fillColor;
    private int checkedColor;
    private int uncheckedColor;
    /**
     * Pixel width of the press-ring band, which is also the gap between the fill disc's edge and
     * the outer radius.
     */
    private int pressedRingWidth;
    /**
     * Set in onSizeChanged, where innerRadius takes pressedRingWidth as it stood at that moment.
     */
    private int outerRadius;
    private int innerRadius;
    private int centerX;
    private int centerY;
    private float strokeWidth;
    private boolean fillEnabled;
    private boolean animated;
    private boolean showShadow;

    private final StateHolder stateHolder;
    /**
     * Shared by the check animator and attached once, when that animator is first created in
     * updateState.
     */
    private final AnimatorEndStartAdapter animatorListener;

    public InfiniteCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfiniteCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // These are fallbacks: readAttributes overwrites checkedColor, borderColor and showShadow
        // once styled attributes are obtained.
        checkedColor = 0xFF000000;
        borderColor = 0xFF888888;
        showShadow = false;
        animated = true;
        showBorder = true;
        fillEnabled = true;
        stateHolder = new StateHolder();
        animatorListener = new AnimatorEndStartAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // No checked-change listener is kept, so the current state is only read
                stateHolder.getCurrent();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                stateHolder.getCurrent();
            }
        };

        init(context, attrs);
    }

    /**
     * A linear per-channel mix where ratio 0 gives startColor and 1 gives endColor. For example,
     * black to white at 0.25 gives 63.75 per channel, truncated to rgb(63,63,63). Alpha is
     * dropped, so the result is opaque.
     */
    private int blendColor(int startColor, int endColor, float ratio) {
        float inverseRatio = 1.0f - ratio;
        float r = Color.red(endColor) * ratio + Color.red(startColor) * inverseRatio;
        float g = Color.green(endColor) * ratio + Color.green(startColor) * inverseRatio;
        float b = Color.blue(endColor) * ratio + Color.blue(startColor) * inverseRatio;

        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * SRC_IN keeps the drawable's shape and alpha but replaces its color. A null drawable clears
     * the image and forces a redraw, so the disc still repaints.
     */
    private void applyTint(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            invalidate();
        }

        setImageDrawable(drawable);
    }

    private void init(Context context, AttributeSet attrs) {
        setFocusable(false);
        setClickable(true);
        // Software rendering lets the shadow layer on shadowPaint draw around shapes, which
        // hardware-accelerated canvases on older platform versions only draw for text.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Scaled by density: at density 2 this gives an 8 px blur offset 6 px downward.
        setShadow(4, 0, 3);
        final float defaultPressedRingWidthDip = 8;
        // Defaults to 8 dp, which is 24 px at density 3. readAttributes may replace it with the
        // pressedRingWidth attribute, truncated to int.
        pressedRingWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                defaultPressedRingWidthDip, getResources().getDisplayMetrics());

        readAttributes(context, attrs);

        setPressedRingWidth(pressedRingWidth);

        // The property name must match getAnimationProgress and setAnimationProgress, which
        // ObjectAnimator finds by reflection. The 0-to-0 range is replaced by getPressAnimator or
        // getCancelAnimator before each start.
        pressAnimator = ObjectAnimator.ofFloat(this, "animationProgress", 0, 0);
        pressAnimator.setDuration(400L);
        // Shrinks the ring from the width captured here down to zero; this range is fixed at init.
        releaseAnimator = ObjectAnimator.ofFloat(this, "animationProgress", pressedRingWidth, 0);
        releaseAnimator.setDuration(400L);

        // Padding is the base padding plus the inset's magnitude. For example, basePadding 4 px
        // with insetX -2 px gives 6 px left and right.
        int paddingHorizontal = (int) (basePadding + Math.abs(insetX));
        int paddingVertical = (int) (basePadding + Math.abs(insetY));
        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        strokeWidth = 1.5f * density;
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setColor(borderColor);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(checkedColor);

        pressedRingPaint.setStyle(Paint.Style.STROKE);
        pressedRingPaint.setColor(checkedColor);
        // An alpha of 75 out of 255, roughly 29% opacity, for the press ring.
        pressedRingPaint.setAlpha(75);

        invalidate();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableIds.infiniteCheckBox, 0, 0);

        if (attributes == null) {
            return;
        }

        try {
            borderWidth = attributes.getDimension(StyleableIds.borderWidth, getResources().getDimension(DimenIds.defaultBorderWidth));
            basePadding = attributes.getDimension(StyleableIds.basePadding, getResources().getDimension(DimenIds.defaultBasePadding));
            insetX = attributes.getDimension(StyleableIds.insetX, 0f);
            insetY = attributes.getDimension(StyleableIds.insetY, 0f);

            fillColor = attributes.getColor(StyleableIds.fillColor, getResources().getColor(ColorIds.defaultFill));
            checkedColor = attributes.getColor(StyleableIds.checkedColor, getResources().getColor(ColorIds.defaultChecked));
            uncheckedColor = attributes.getColor(StyleableIds.uncheckedColor, getResources().getColor(ColorIds.defaultUnchecked));
            borderColor = attributes.getColor(StyleableIds.borderColor, getResources().getColor(ColorIds.defaultBorder));
            showShadow = attributes.getBoolean(StyleableIds.showShadow, false);
            pressedRingWidth = (int) attributes.getDimension(StyleableIds.pressedRingWidth, pressedRingWidth);
        } finally {
            attributes.recycle();
        }
    }

    /**
     * Null states are ignored. The animated path runs a 0-to-1 fraction and recomputes colors on
     * each frame, while the immediate path sets them once from whether the current state is
     * checked.
     */
    private void updateState(CheckState state, boolean withAnimation) {
        if (state == null) {
            return;
        }

        // With fill disabled, the disc keeps the checked color and the animation never changes it.
        if (fillPaint != null && !fillEnabled) {
            fillPaint.setColor(checkedColor);
        }

        if (withAnimation) {
            // Created lazily once and reused, so each start replays the same listeners.
            if (checkAnimator == null) {
                checkAnimator = ValueAnimator.ofFloat(0f, 1f);
                checkAnimator.setDuration(400L);
                checkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Both states are read from the holder on each frame, so the blend follows
                        // whatever current and next are at that frame.
                        CheckState from = stateHolder.getCurrent();
                        boolean fromChecked = from != null && from.isChecked();
                        Drawable fromDrawable = from != null ? from.getDrawable() : null;

                        CheckState to = stateHolder.getNext();
                        boolean toChecked = to != null && to.isChecked();

                        float ratio = animation.getAnimatedFraction();
                        int fromIconColor = fromChecked ? checkedColor : uncheckedColor;
                        // Both colors derive from fromChecked alone, so the target icon color is
                        // the opposite of the current one.
                        int toIconColor = fromChecked ? uncheckedColor : checkedColor;

                        // When both sides are the same state object there is nothing to blend, and
                        // the target color is used directly.
                        int iconColor = from == to ? toIconColor : blendColor(fromIconColor, toIconColor, ratio);

                        applyTint(fromDrawable, iconColor);

                        if (fillEnabled && toChecked != fromChecked) {
                            // Fill runs opposite to the icon. Leaving a checked state, the icon
                            // fades from checked to unchecked color while the fill goes from
                            // unchecked to checked.
                            int fillColor = blendColor(toIconColor, fromIconColor, ratio);
                            fillPaint.setColor(fillColor);
                        }
                    }
                });
                checkAnimator.addListener(animatorListener);
            }

            checkAnimator.start();
        } else {
            // By default the fill is unchecked-colored under a checked-colored icon. A checked
            // current state, with the animated flag set, swaps the two.
            int fillColor = uncheckedColor;
            int iconColor = checkedColor;

            if (animated && isChecked()) {
                fillColor = checkedColor;
                iconColor = uncheckedColor;
            }

            applyTint(state.getDrawable(), iconColor);

            if (fillEnabled) {
                fillPaint.setColor(fillColor);
            }
        }

        // The border takes the checked color while checked, otherwise the configured border color.
        if (showBorder && animated) {
            int borderColor = isChecked() ? checkedColor : this.borderColor;

            if (borderPaint != null) {
                borderPaint.setColor(borderColor);
            }
        }
    }

    /**
     * Gets the animation progress.
     */
    public float getAnimationProgress() {
        return animationProgress;
    }

    public CheckState getCurrentState() {
        return stateHolder.getCurrent();
    }

    /**
     * Sets the shadow of the circle.
     *
     * @param progress     Radius of the shadow
     * @param deltaX       Horizontal offset of the shadow
     * @param deltaY       Vertical offset of the shadow
     */
    public void setShadow(float progress, float deltaX, float deltaY) {
        float density = getResources().getDisplayMetrics().density;
        shadowPaint.setShadowLayer(progress * density, deltaX * density, deltaY * density, Color.GRAY);
    }

    /**
     * Calling this cancels any running press animation and invokes the click listener, so
     * ACTION_UP in onTouchEvent is what delivers clicks.
     */
    public final ObjectAnimator getReleaseAnimator() {
        if (releaseAnimator != null) {
            if (pressAnimator != null) {
                pressAnimator.cancel();
            }

            if (clickListener != null) {
                clickListener.onClick(this);
            }
        }

        return releaseAnimator;
    }

    public final ObjectAnimator getCancelAnimator() {
        if (pressAnimator != null) {
            // Reuses pressAnimator, shrinking the ring from its full width to zero.
            pressAnimator.setFloatValues(pressedRingWidth, 0);
        }

        return pressAnimator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order is shadow disc, press ring, fill disc, border, then the image on top through
        // super.onDraw.
        pressedRingPaint.setStrokeWidth(animationProgress);

        if (showShadow) {
            canvas.drawCircle(centerX, centerY, outerRadius - pressedRingWidth - 1, shadowPaint);
        }

        // The stroke straddles the radius. With stroke width equal to progress, the ring spans
        // innerRadius-1 to innerRadius+progress-1, growing outward from the fill's edge toward
        // outerRadius.
        canvas.drawCircle(centerX, centerY, innerRadius + animationProgress / 2f - 1f, pressedRingPaint);
        canvas.drawCircle(centerX, centerY, outerRadius - pressedRingWidth, fillPaint);
        if (showBorder) {
            canvas.drawCircle(centerX, centerY, outerRadius - pressedRingWidth, borderPaint);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // For example, 100×80 px gives center (50,40) and outerRadius 40; with a 16 px ring,
        // innerRadius is 24.
        centerX = width / 2;
        centerY = height / 2;
        outerRadius = Math.min(width, height) / 2;
        innerRadius = outerRadius - pressedRingWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled views skip the animations, but the event still reaches the superclass for
        // standard click handling.
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Grows from the current progress, so a quick re-press continues from wherever
                    // the ring is.
                    getPressAnimator().start();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    getCancelAnimator().start();
                    break;
                case MotionEvent.ACTION_UP:
                    getReleaseAnimator().start();
                    break;
            }
        }

        return super.onTouchEvent(event);
    }

    public boolean isChecked() {
        CheckState state = stateHolder.getCurrent();
        // A missing current state counts as unchecked.
        return state != null && state.isChecked();
    }

    /**
     * Sets the states and applies the one at the given index.
     */
    public void setStates(int index, boolean animated, final CheckState... states) {
        setStateList(states);
        applyState(index, animated);
    }

    public void setAnimationProgress(float progress) {
        this.animationProgress = progress;
        invalidate();
    }

    public void setBunch(StateBunch state) {
        // Not supported: always throws
        throw null;
    }

    public void setDouble(int index) {
        // Lists an unchecked state (value 0, no icon) and then a checked one (value 1, checked
        // icon). The index is passed to applyState.
        setStateList(
                new CheckState().setValue(0).setChecked(false),
                new CheckState().setValue(1).setDrawable(DrawableIds.checkedIcon, getContext()).setChecked(true)
        );

        applyState(index, false);
    }

    public void setEnabledWithAlpha(boolean enabled) {
        setEnabled(enabled);
        // A disabled box shows at 40% opacity and, through onTouchEvent, also stops its touch
        // animations.
        setAlpha(enabled ? 1f : .4f);
    }

    public void setMany(final CheckState... states) {
        // Always applies the first index without animation.
        setStates(0, false, states);
    }

    /**
     * Ignored; no listener is kept.
     *
     * @param listener The listener.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {

    }

    public void setOnClickListener2(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setPressedRingWidth(int pressedRingWidth) {
        this.pressedRingWidth = pressedRingWidth;
        // onDraw resets the stroke from animationProgress on each draw. innerRadius and the
        // release animator keep their old values until onSizeChanged or a new init.
        pressedRingPaint.setStrokeWidth(pressedRingWidth);
    }

    /**
     * Sets a single checked state with the given icon.
     */
    public void setSingle(int icon) {
        setSingle(icon, true);
    }

    /**
     * Sets three states: negative, checked and unchecked, and applies the one at the given index.
     */
    public void setTriple(int index) {
        setStateList(
                new CheckState().setValue(-1).setDrawable(DrawableIds.negativeIcon, getContext()).setChecked(false),
                new CheckState().setValue(1).setDrawable(DrawableIds.checkedIcon, getContext()).setChecked(true),
                new CheckState().setValue(0).setChecked(false)
        );

        applyState(index, false);
    }

    /**
     * Sets a single state with the given icon and applies it without animation.
     *
     * @param checked whether the state is checked
     */
    public void setSingle(final int icon, boolean checked) {
        setStateList(
                new CheckState().setValue(checked ? 1 : 0).setDrawable(icon, getContext()).setChecked(checked)
        );

        applyState(0, false);
    }

    /**
     * Only replaces the list; nothing is recolored until applyState runs. Returns this for
     * chaining.
     */
    public InfiniteCheckBox setStateList(final CheckState... states) {
        stateHolder.setStates(states);
        return this;
    }

    public final ObjectAnimator getPressAnimator() {
        if (pressAnimator != null) {
            // Grows the ring from wherever it is now to its full width.
            pressAnimator.setFloatValues(animationProgress, pressedRingWidth);
        }

        return pressAnimator;
    }

    public void applyState(final int index, boolean animated) {
        // Selects by index in the holder, then recolors from the state that is now current.
        CheckState state = stateHolder.select(index).getCurrent();
        updateState(state, animated);
    }
}
