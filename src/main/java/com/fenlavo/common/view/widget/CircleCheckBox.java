/*
 * Draws a round check box as a TextView with a filled circle, a border, an optional drop shadow
 * and a translucent ring whose stroke width is animated on press and release. The checked flag
 * picks which of two texts is shown, with an optional smaller sub-text line. It also sets the text
 * and fill colors, either at once or blended over an animation whose start and end are reported to
 * OnCheckedChangeListener. Touch events start the press, cancel and release animators, and a
 * release flips the checked state only when a change listener is set. Geometry comes from
 * onSizeChanged; styling comes from XML attributes at construction or from applyStyle.
 */
package com.fenlavo.common.view.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.di.R;

import app.core.IconResolver;

import app.layout.AnimatorEndStartAdapter;

@Deprecated
public class CircleCheckBox extends TextView {

    /**
     * Lets callers implement only onCheckedAnimationEnd, since the start callback is given an
     * empty body here.
     */
    public static abstract class NoOpCheckedChangeListener implements CircleCheckBox.OnCheckedChangeListener {
        @Override
        public void onCheckedAnimationStart(CircleCheckBox checkBox, boolean isChecked) {
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedAnimationStart(CircleCheckBox checkBox, boolean isChecked);

        void onCheckedAnimationEnd(CircleCheckBox checkBox, boolean isChecked);
    }

    public interface ClickListenerMarker {
    }

    private boolean checked;

    /**
     * Current ring stroke width in pixels. The animators write it through the animationProgress
     * property name, so setAnimationProgress must keep that name.
     */
    protected float animationProgress;
    /**
     * Full ring width in pixels; it also shrinks the filled circle, whose radius is outerRadius
     * minus this value.
     */
    protected int pressedRingWidth;

    private float borderWidth, horizontalInset, verticalInset, basePadding, ringSpacing;
    protected Paint borderPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    protected Paint fillPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    protected Paint ringPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    protected Paint shadowPaint = new Paint( Paint.ANTI_ALIAS_FLAG );

    private int borderColorOn, borderColorOff;

    private int colorOn = Color.BLACK;
    private int colorOff;
    private int colorBorder = Color.GRAY;

    protected String checkedText = "", uncheckedText = "";

    // Sub texts are stored with a leading newline when not empty
    protected String checkedSubText = "", uncheckedSubText = "";

    private boolean updateTextOnChange = true;
    private boolean changeBackgroundColor = true;

    private OnCheckedChangeListener checkedChangeListener;
    /**
     * Milliseconds, shared by the press, release and color animators.
     */
    private final int animationDuration = 400;

    private ValueAnimator colorAnimator;
    private ObjectAnimator pressAnimator, releaseAnimator;

    public CircleCheckBox( Context context, AttributeSet attrs ) {
        this( context, attrs, 0 );
    }

    protected void init( Context context, AttributeSet attrs ) {

        setFocusable( false );
        setClickable( true );

        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final float density = displayMetrics.density;

        borderPaint.setStyle( Paint.Style.STROKE );
        borderWidth = 1.5f * density;
        borderPaint.setStrokeWidth( borderWidth );
        fillPaint.setStyle( Paint.Style.FILL );
        ringPaint.setStyle( Paint.Style.STROKE );

        // Paint shadow layers on shapes other than text are drawn only by software rendering on
        // older Android versions, so the view uses a software layer to get the circle shadow.
        setLayerType( View.LAYER_TYPE_SOFTWARE, null );
        // Values are in dp and setShadow scales them, giving a 4dp blur offset 3dp downward.
        setShadow( 4, 0, 3 );

        // set default attributes values
        pressedRingWidth = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics() );
        // Default check color used when there are no attributes or checkColor is absent.
        int color = Color.BLACK;
        // load additional attributes if available
        if ( attrs != null ) {
            final TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.CircleCheckBox );
            color = a.getColor( R.styleable.CircleCheckBox_checkColor, Color.BLACK );
            // The 8dp default computed above stays unless the attribute is present.
            pressedRingWidth = (int) a.getDimension( R.styleable.CircleCheckBox_pressedRingWidth, pressedRingWidth );
            a.recycle();
        }

        setColor( color );
        setPressedRingWidth( pressedRingWidth );

        // onPress sets this range to run from the current progress to pressedRingWidth before each
        // start.
        pressAnimator = ObjectAnimator.ofFloat( this, "animationProgress", new float[]{ 0f, 0f } );
        pressAnimator.setDuration( animationDuration );
        // The range is fixed from the pressedRingWidth in effect here, so a later
        // setPressedRingWidth leaves the release animation unchanged; release always ends at zero.
        releaseAnimator = ObjectAnimator.ofFloat( this, "animationProgress", new float[]{ pressedRingWidth, 0f } );
        releaseAnimator.setDuration( animationDuration );

        // Must run before the padding below, which reads basePadding and both insets that
        // loadAttributes fills in.
        loadAttributes( context, attrs );

        // Example: a basePadding of 10px with a horizontalInset of -4px gives 14px. setPadding
        // takes left, top, right, bottom, so this value goes to the left and right, and the
        // verticalInset value goes to the top and bottom.
        int paddingTop = (int) ( basePadding + Math.abs( horizontalInset ) );
        int paddingLeft = (int) ( basePadding + Math.abs( verticalInset ) );
        setPadding( paddingTop, paddingLeft, paddingTop, paddingLeft );

    }

    public void setStyleBasic( String textCheck, String textUncheck, float textSize, int colorOn, int colorOff ) {
        // Uses empty sub-texts and zero line spacing; the border color ends up as colorOn.
        setStyleWithSubtext( textCheck, textUncheck, "", "", textSize, 0, colorOn, colorOff );
    }

    public void setStyleWithSubtext( String _checkedText, String _uncheckedText, String _checkedSubText, String _uncheckedSubText, float _textSize, int _lineSpacing, int _colorOn, int _colorOff ) {
        // _colorOn is passed a second time, as the border color.
        applyStyle( _checkedText, _uncheckedText, _checkedSubText, _uncheckedSubText, _textSize, _lineSpacing, _colorOn, _colorOff, _colorOn );
    }

    /**
     * Circle geometry in pixels, recomputed by updateDimensions whenever the view size changes.
     */
    protected int centerY;
    protected int centerX;
    protected int outerRadius;
    protected int ringRadius;

    /**
     * Called only from init. The border keeps colorBorder, gray by default, while the fill and
     * ring take the check color, with the ring at alpha 75 of 255.
     */
    private void setColor( int color ) {
        colorOn = color;
        borderPaint.setColor( colorBorder );
        fillPaint.setColor( this.colorOn );
        ringPaint.setColor( colorOn );
        ringPaint.setAlpha( 75 );
        invalidate();
    }

    private boolean shadowEnabled = true;

    public void setShadowEnabled( final boolean enabled ) {
        shadowEnabled = enabled;
    }

    /**
     * Arguments are in dp and are scaled by screen density; for example, a radius of 4 on a
     * density-2 screen becomes 8px.
     */
    public void setShadow( float radius, float offsetX, float offsetY ) {
        radius = radius * getResources().getDisplayMetrics().density;
        offsetX = offsetX * getResources().getDisplayMetrics().density;
        offsetY = offsetY * getResources().getDisplayMetrics().density;
        shadowPaint.setShadowLayer( radius, offsetX, offsetY, Color.GRAY );
    }

    public float getAnimationProgress() {
        return animationProgress;
    }

    protected Typeface getDefaultTypeface() {
        return IconResolver.getTypeface();
    }

    /**
     * Joins the main text for the state with its sub-text, then updates the colors through
     * animateColors before setting the new text.
     */
    public void updateText( final boolean state, final boolean animate ) {

        final String text = state ? checkedText + checkedSubText : uncheckedText + uncheckedSubText;
        animateColors( animate );

        if ( checkedText != null && uncheckedText != null ) {
            final SpannableString ss = new SpannableString( text );
            // lineSpacing is the dp value last given to applyStyle; above 1 the sub-text is drawn
            // at half size, otherwise at 80%.
            final float scale = lineSpacing > 1 ? .5f : .8f;
            // The span is added only when both sub-texts exist. It starts at the main text's
            // length, so it covers the newline and the sub-text: main text On plus a newline and
            // sub spans characters 2 to 6.
            if ( !checkedSubText.isEmpty() && !uncheckedSubText.isEmpty() ) {
                final String mainText = state ? checkedText : uncheckedText;
                ss.setSpan( new RelativeSizeSpan( scale ), mainText.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
            }
            setText( ss );
        }
    }

    /**
     * Reports the checked state at the start and end of the color animation; setChecked runs
     * before animateColors, so both callbacks already see the new state.
     */
    private AnimatorEndStartAdapter animatorListener = new AnimatorEndStartAdapter() {
        @Override
        public void onAnimationStart( Animator animation ) {
            if ( checkedChangeListener != null ) {
                checkedChangeListener.onCheckedAnimationStart( CircleCheckBox.this, CircleCheckBox.this.isChecked() );
            }
        }

        @Override
        public void onAnimationEnd( Animator animation ) {
            if ( checkedChangeListener != null ) {
                checkedChangeListener.onCheckedAnimationEnd( CircleCheckBox.this, CircleCheckBox.this.isChecked() );
            }
        }

    };

    /**
     * Order matters: shadow, then ring, then fill and border on top. With outerRadius 50 and
     * pressedRingWidth 8 the fill has radius 42, and a progress of 8 draws the ring on radius 45
     * with stroke 8, spanning 41 to 49. The ring therefore grows outward from under the fill to
     * just inside the view edge.
     */
    public void drawRings( Canvas canvas ) {
        // Replaces the width set by setPressedRingWidth on every draw, so only animationProgress
        // decides the ring thickness.
        ringPaint.setStrokeWidth( animationProgress );
        if ( shadowEnabled ) {
            canvas.drawCircle( centerX, centerY, outerRadius - pressedRingWidth - 1, shadowPaint );
        }
        canvas.drawCircle( centerX, centerY, ringRadius + animationProgress / 2 - 1, ringPaint );
        canvas.drawCircle( centerX, centerY, outerRadius - pressedRingWidth, fillPaint );

        if ( borderEnabled ) {
            canvas.drawCircle( centerX, centerY, outerRadius - pressedRingWidth, borderPaint );
        }
    }

    @Override protected void onDraw( Canvas canvas ) {
        drawRings( canvas );
        // The text is drawn after the circles so it sits on top of them.
        super.onDraw( canvas );
    }

    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh ) {
        super.onSizeChanged( w, h, oldw, oldh );
        updateDimensions( w, h, oldw, oldh );
    }

    protected void updateDimensions( int w, int h, int oldw, int oldh ) {
        centerX = w / 2;
        centerY = h / 2;
        // The circle fits the shorter side; for example, 120 by 100 gives center (60, 50) and an
        // outerRadius of 50.
        outerRadius = Math.min( w, h ) / 2;
        ringRadius = outerRadius - pressedRingWidth;
    }

    /**
     * Overridable hook that loadAttributes uses with no default style attribute or style resource.
     */
    protected TypedArray obtainStyledAttributes( Context context, AttributeSet attrs, int[] res ) {
        return context.obtainStyledAttributes( attrs, res, 0, 0 );
    }

    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        if ( isEnabled() ) {
            switch ( event.getAction() ) {
                case MotionEvent.ACTION_DOWN:
                    // Each start call runs the animator that the matching on* method has just
                    // prepared.
                    onPress().start();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    onCancelPress().start();
                    break;
                case MotionEvent.ACTION_UP:
                    onRelease().start();
                    break;
            }
        }
        // The superclass still handles the event, so normal click handling runs as well.
        return super.onTouchEvent( event );
    }

    public final ObjectAnimator onRelease() {
        if ( releaseAnimator != null ) {
            // Without a change listener the checked state is kept on release, and only the ring
            // shrinks.
            if (null != checkedChangeListener) {
                // Passes the current updateTextOnChange, so the mode last chosen by
                // setCheckedAnimated carries over.
                setCheckedAnimated( !isChecked(), updateTextOnChange, true );
            }
            if ( pressAnimator != null ) {
                pressAnimator.cancel();
            }
        }
        return releaseAnimator;
    }

    public final ObjectAnimator onPress() {
        if ( pressAnimator != null ) {
            if ( releaseAnimator != null ) {
                // Cancels the release animation so the two animators do not both drive
                // animationProgress.
                releaseAnimator.cancel();
            }
            // Starting from the current progress lets a press made during a running release
            // continue from the present width instead of jumping.
            pressAnimator.setFloatValues( animationProgress, pressedRingWidth );
        }
        return pressAnimator;
    }

    public final ObjectAnimator onCancelPress() {
        if ( pressAnimator != null ) {
            // Cancel always shrinks from the full ring width to zero, even if the press had not
            // yet reached full width.
            pressAnimator.setFloatValues( pressedRingWidth, 0f );
        }
        return pressAnimator;
    }

    public void applyStyle(
            final String _checkedText, final String _uncheckedText,
                                  final String _checkedSubText, final String _uncheckedSubText, float _textSize, int _lineSpacing,
                                  int _colorOn, int _colorOff, int _colorBorder ) {
        // Stores the colors and line spacing that updateText and animateColors read later.
        colorOn = _colorOn;
        colorOff = _colorOff;
        colorBorder = _colorBorder;
        lineSpacing = _lineSpacing;
        fillPaint.setColor( colorOn );
        borderPaint.setColor( _colorBorder );
        ringPaint.setColor( colorOn );
        ringPaint.setAlpha( 75 );
        setTextSize( _textSize );
        // applyTexts calls updateText, which reads lineSpacing, so it has to come after
        // lineSpacing is assigned above.
        applyTexts( _checkedText, _uncheckedText, _checkedSubText, _uncheckedSubText );
        // The dp spacing is converted to pixels and applied as extra line space with multiplier 1.
        setLineSpacing( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, _lineSpacing, getResources().getDisplayMetrics() ), 1 );
        invalidate();
    }

    private void setTexts( String _checkedText, String _uncheckedText, String _checkedSubText, String _uncheckedSubText ) {
        checkedText = _checkedText;
        uncheckedText = _uncheckedText;
        // Null and empty input both become empty, so the isEmpty checks in updateText cover both
        // cases.
        checkedSubText = ( _checkedSubText != null ) && !( "".equals( _checkedSubText ) ) ? "\n" + _checkedSubText : "";
        uncheckedSubText = ( _uncheckedSubText != null ) && !( "".equals( _uncheckedSubText ) ) ? "\n" + _uncheckedSubText : "";
    }

    protected void loadAttributes( Context context, AttributeSet attrs ) {
        final TypedArray a = obtainStyledAttributes( context, attrs, R.styleable.CircleCheckBoxLayout );
        // Guards against an override of obtainStyledAttributes returning null.
        if ( a == null ) {
            return;
        }
        try {
            // Spacing, padding and border colors fall back to resource values when the XML omits
            // them; the insets fall back to 0.
            ringSpacing = a.getDimension( R.styleable.CircleCheckBoxLayout_ringSpacing, getResources().getDimension( R.dimen.circle_check_box_ring_spacing ) );
            basePadding = a.getDimension( R.styleable.CircleCheckBoxLayout_basePadding, getResources().getDimension( R.dimen.circle_check_box_padding ) );
            horizontalInset = a.getDimension( R.styleable.CircleCheckBoxLayout_horizontalInset, 0 );
            verticalInset = a.getDimension( R.styleable.CircleCheckBoxLayout_verticalInset, 0 );
            borderColorOn = a.getColor( R.styleable.CircleCheckBoxLayout_borderColorOn, getResources().getColor( R.color.circle_check_box_border_on ) );
            borderColorOff = a.getColor( R.styleable.CircleCheckBoxLayout_borderColorOff, getResources().getColor( R.color.circle_check_box_border_off ) );
        } finally {
            // Recycling in finally returns the TypedArray even if a lookup throws.
            a.recycle();
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setAnimationProgress( float animationProgress ) {
        // The animators call this on every frame through the animationProgress property, and
        // invalidate redraws the ring.
        this.animationProgress = animationProgress;
        invalidate();
    }

    private boolean borderEnabled = true;

    public void setBorderEnabled( boolean enabled ) {
        borderEnabled = enabled;
    }

    public void setChangeBackgroundColor( boolean change ) {
        changeBackgroundColor = change;
    }

    public void setChecked( boolean checked ) {
        // Only stores the flag; the text and colors change only when updateText runs, for example
        // through setCheckedAnimated.
        this.checked = checked;
    }

    @Override
    public void setEnabled( boolean enabled ) {
        super.setEnabled( enabled );
        // A disabled box is shown at 40% opacity.
        setAlpha( enabled ? 1.0f : 0.4f );
    }

    public void setOnCheckedChangeListener( CircleCheckBox.OnCheckedChangeListener listener ) {
        checkedChangeListener = listener;
    }

    // No-op overload for the marker listener type
    public void setOnClickListener( ClickListenerMarker l ) {
    }

    private int lineSpacing;

    public void setPressedRingWidth( int pressedRingWidth ) {
        this.pressedRingWidth = pressedRingWidth;
        // The ring's stroke is reset from animationProgress on each draw, and ringRadius picks up
        // the new width only at the next size change.
        ringPaint.setStrokeWidth( pressedRingWidth );
    }

    public void setTextValues( String value ) {
        // Uses the same text for both states and no sub-texts.
        applyTexts( value, value, null, null );
    }

    /**
     * The width is given in dp and scaled to pixels.
     */
    public void setBorderWidthAndColor( float dpWidth, int color ) {
        colorBorder = color;
        borderWidth = dpWidth * getResources().getDisplayMetrics().density;
        borderPaint.setStrokeWidth( borderWidth );
        borderPaint.setColor( colorBorder );
        invalidate();
    }

    public void setCheckedAnimated( boolean checked, boolean updateTextOnChange, boolean animate ) {
        // The flag is set first so that animateColors and the listener callbacks read the new
        // state.
        setChecked( checked );
        this.updateTextOnChange = updateTextOnChange;
        if ( updateTextOnChange ) {
            updateText( checked, animate );
        }
    }

    public void applyTexts( final String _checkedText, final String _uncheckedText, final String _checkedSubText, final String _uncheckedSubText ) {
        setTexts( _checkedText, _uncheckedText, _checkedSubText, _uncheckedSubText );
        // By default the typeface comes from IconResolver; a null result keeps the current
        // typeface.
        final Typeface defaultTypeface = getDefaultTypeface();
        if ( defaultTypeface != null ) {
            setTypeface( defaultTypeface );
        }
        // Shows the text for the current state without animating it.
        updateText( isChecked(), false );
    }

    protected void animateColors( boolean animate ) {
        if ( fillPaint != null ) {
            // When background change is off, the fill stays colorOn in both states.
            if ( !changeBackgroundColor ) {
                fillPaint.setColor( colorOn );
            }
        }
        if ( animate ) {
            // Created once and reused. Its update listener reads isChecked on every frame, so it
            // follows the state at the time each frame runs.
            if ( colorAnimator == null ) {
                colorAnimator = ValueAnimator.ofFloat( 0, 1 );
                colorAnimator.setDuration( animationDuration );
                colorAnimator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate( ValueAnimator valueAnimator ) {
                        final float position = valueAnimator.getAnimatedFraction();
                        // Text blends from the initial color to the target while the fill blends
                        // the other way. At fraction 1 a checked box has text colorOff and fill
                        // colorOn, the same pair the non-animated branch below sets.
                        final int initColor = isChecked() ? colorOn : colorOff;
                        final int targetColor = isChecked() ? colorOff : colorOn;
                        final int newColor = blendColor( initColor, targetColor, position );
                        CircleCheckBox.this.setTextColor( newColor );

                        if ( fillPaint != null && changeBackgroundColor ) {
                            final int newFillColor = blendColor( targetColor, initColor, position );
                            fillPaint.setColor( newFillColor );
                        }
                    }
                } );
                colorAnimator.addListener( animatorListener );
            }
            colorAnimator.start();
        } else {
            // When updateTextOnChange is off, the unchecked pair is used whatever the state: text
            // colorOn and fill colorOff.
            int newColor = colorOn, newFillColor = colorOff;
            if ( updateTextOnChange ) {
                newColor = isChecked() ? colorOff : colorOn;
                newFillColor = isChecked() ? colorOn : colorOff;
            }
            setTextColor( newColor );
            if ( fillPaint != null && changeBackgroundColor ) {
                fillPaint.setColor( newFillColor );
            }
        }
        if ( borderEnabled && updateTextOnChange ) {
            // A checked border takes colorOn; an unchecked one returns to colorBorder.
            final int targetColor = isChecked() ? colorOn : colorBorder;
            if ( borderPaint != null ) {
                borderPaint.setColor( targetColor );
            }
        }
    }

    /**
     * Linear per-channel mix; Color.rgb makes the result fully opaque. For example, black to white
     * at ratio 0.5 gives 127.5, truncated to 127 per channel.
     */
    private int blendColor( int from, int to, float ratio ) {
        final float inverseRatio = 1f - ratio;
        final float r = Color.red( to ) * ratio + Color.red( from ) * inverseRatio;
        final float g = Color.green( to ) * ratio + Color.green( from ) * inverseRatio;
        final float b = Color.blue( to ) * ratio + Color.blue( from ) * inverseRatio;
        return Color.rgb( (int) r, (int) g, (int) b );
    }

    public CircleCheckBox( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        // init runs after the TextView constructor, so setPadding, setText and resource lookups
        // act on a fully built view.
        init( context, attrs );
    }

}
