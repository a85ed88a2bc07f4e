/*
 * A FrameLayout that hands its drawing, sizing, touch handling and checked state to a ShaperBase
 * built from XML attributes. The init block creates the shaper first and then calls the onInit and
 * onInitAttributes hooks, so the hooks can use the shape. Attaching to a window starts the shape's
 * pulse and detaching stops it. setGradient turns a ConsentConfig into a gradient transition on
 * the shape.
 */
package com.fenlavo.view.widget.shaper

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import app.config3.ConsentConfig
import config.CircleShaper
import config.RingShaper
import config.SquareShaper
import config.StrokeShaper
import styleable.StyleableIds
import com.fenlavo.view.widget.shaper.GradientUpdateListener.LinearGradientTransition
import com.fenlavo.view.widget.shaper.GradientUpdateListener.RadialGradientTransition

open class ShaperFrameLayout @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  /**
   * It is assigned in init through the open createShaper. A subclass override therefore runs
   * during construction, before the subclass's own property initializers.
   */
  protected val shape: ShaperBase

  init {
    // init from attrs
    shape = createShaper(context, attrs)
    onInit(context)
    onInitAttributes(context, attrs)
  }

  open val isAnimating: Boolean
    get() = shape.isChecked()

  protected fun interpolate(fraction: Float, startValue: Int, endValue: Int): Int {
    return shape.evaluateColor(fraction, startValue, endValue)
  }

  protected open fun createShaper(context: Context, attrs: AttributeSet?): ShaperBase {
    val attributes = context.obtainStyledAttributes(attrs, StyleableIds.ShaperStyle)
    if (attributes != null) {
      var style: ShaperBase? = null
      try {
        // A missing type attribute reads as 0, which gives a circle. Values outside 0 to 3 leave
        // style null, which leads to the exception below.
        when (attributes.getInt(StyleableIds.ShaperType, 0)) {
          0 -> style = CircleShaper(this, context, attributes)
          1 -> style = RingShaper(this, context, attributes)
          2 -> style = SquareShaper(this, context, attributes)
          3 -> style = StrokeShaper(this, context, attributes)
        }
      } finally {
        // The TypedArray is recycled even if a shaper constructor throws, so a shaper must read
        // its attributes inside its constructor.
        attributes.recycle()
      }
      if (style != null) {
        return style
      }
    }
    // Reached when no attributes were obtained or when the type value is not one of the four known
    // ones.
    throw Resources.NotFoundException("BaseShaper style is not available")
  }

  protected open fun onInit(context: Context) {}

  protected open fun onInitAttributes(context: Context, attrs: AttributeSet?) {}

  open fun onCheckedChanged(isChecked: Boolean) {}

  open fun onAnimationProgress(progress: Float) {}

  open fun getAnimationProgress(): Float {
    return shape.getProgress()
  }

  open fun setDrawBounds(
    uncheckedColor: Int,
    checkedColor: Int,
    uncheckedFocus: Int,
    checkedFocus: Int,
    borderColor: Int
  ) {
    shape.setColorsWithTint(
      uncheckedColor, checkedColor, uncheckedFocus, checkedFocus, borderColor
    )
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    shape.setAttached(true)
    shape.startPulse()
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    shape.setAttached(false)
    shape.stopPulse()
  }

  override fun onDraw(canvas: Canvas) {
    // super.onDraw is not called, so the shape alone draws the view's own content.
    shape.drawShape(canvas)
  }

  override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
    // Old sizes are passed so the shape can lay itself out again relative to the previous size.
    shape.layoutShape(width, height, oldWidth, oldHeight)
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    this.shape.handleTouch(event)
    // Always returns true, so this view consumes the whole gesture and the shape receives every
    // event of it.
    return true
  }

  open fun setAnimationProgress(progress: Float) {
    shape.setProgress(progress)
  }

  open fun setBorderEnabled(isEnabled: Boolean) {
    this.shape.setOutlineEnabled(isEnabled)
  }

  open fun setChecked(isChecked: Boolean) {
    this.shape.setChecked(isChecked)
  }

  open fun setDebounce(debounce: Long) {
    shape.setDoubleClickDelay(debounce)
  }

  fun setEnabledWithAlpha(enabled: Boolean) {
    super.setEnabled(enabled)

    // change alpha on disable
    alpha = if (enabled) 1.0f else 0.4f
  }

  open fun setGradient(gradient: ConsentConfig?) {
    // When the config is null or gradients are off on the shape, the pulse is stopped and
    // setGradientElements is not called.
    if (gradient != null && shape.isGradientEnabled()) {
      // ageLimit chooses the style: 1 gives a linear gradient from consentVersion to minAge, 2
      // gives a radial one with maxAge as the center colour, and any other value turns the pulse
      // off and refreshes the shape.
      when (gradient.ageLimit) {
        1 -> {
          val startColor = gradient.consentVersion
          val endColor = gradient.minAge
          val primaryColor = gradient.gdprFlag
          shape.pulseEnabled = true
          // gdprFlag is optional; it replaces the checked colour only when present.
          if (primaryColor != null) {
            setPrimaryColor(primaryColor)
          }
          shape.attachShape(LinearGradientTransition(startColor, endColor))
        }
        2 -> {
          val startColor = gradient.consentVersion
          val centerColor = gradient.maxAge
          val endColor = gradient.minAge
          val primaryColor = gradient.gdprFlag
          shape.pulseEnabled = true
          if (primaryColor != null) {
            setPrimaryColor(primaryColor)
          }
          shape.attachShape(RadialGradientTransition(startColor, centerColor, endColor))
        }
        else -> {
          shape.pulseEnabled = false
          shape.updateShape()
        }
      }
      setGradientElements(gradient)
      return
    }
    shape.stopPulse()
  }

  open fun setGradientElements(gradient: ConsentConfig) {}

  fun setGradientEnabled(isEnabled: Boolean) {
    shape.setGradientEnabled(isEnabled)
  }

  fun setGradientUpdateListener(listener: GradientUpdateListener) {
    shape.setShape(listener)
  }

  fun setOnCheckedChangeListener(listener: CheckedChangeListener?) {
    shape.setChangeListener(listener)
  }

  override fun setOnClickListener(listener: OnClickListener?) {
    // super is not called, so the View's own click listener stays unset; the listener is handed to
    // the shape.
    shape.setClickListener(listener)
  }

  open fun setPressedFocus(padding: Int) {
    shape.setStrokeWidth(padding)
  }

  open fun setPrimaryColor(color: Int) {
    shape.setCheckedColor(color)
  }

  open fun setShadowEnabled(isEnabled: Boolean) {
    this.shape.setShadowEnabled(isEnabled)
  }

  companion object

  /**
   * Only onCheckedChanging must be implemented; onCheckedChanged defaults to doing nothing.
   */
  interface CheckedChangeListener {
    fun onCheckedChanging(container: ShaperFrameLayout, isChecked: Boolean)
    fun onCheckedChanged(view: ShaperFrameLayout, isChecked: Boolean) {}
  }

  /**
   * Gives a no-op onCheckedChanging, so subclasses override only the callbacks they need.
   */
  open class CheckedChangeAdapter : CheckedChangeListener {
    override fun onCheckedChanging(container: ShaperFrameLayout, isChecked: Boolean) {}
  }

}
