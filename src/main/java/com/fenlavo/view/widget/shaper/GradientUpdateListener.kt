/*
 * Three strategies that rebuild a paint's shader for one animation fraction and then redraw the
 * given ShaperFrameLayout. Each one blends its colours with the ArgbEvaluator, sizes a gradient
 * from the view's measured width, sets that gradient on the paint and invalidates the view. While
 * the width is still zero, nothing changes and nothing is redrawn.
 */
package com.fenlavo.view.widget.shaper

import android.animation.ArgbEvaluator
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader

interface GradientUpdateListener {
  /**
   * Called with the current fraction, which is passed straight to the evaluator as the blend
   * amount.
   */
  fun updateGradient(
    animFraction: Float, evaluator: ArgbEvaluator, backgroundPaint: Paint, checkBox: ShaperFrameLayout
  )

  class LinearGradientTransition(private val startColor: Int, private val endColor: Int) : GradientUpdateListener {
    override fun updateGradient(
      animFraction: Float, evaluator: ArgbEvaluator, backgroundPaint: Paint, checkBox: ShaperFrameLayout
    ) {
      val width = checkBox.measuredWidth.toFloat()
      if (width != 0f) {
        val startColor = evaluator.evaluate(animFraction, this.startColor, this.endColor) as Int
        // The end colour blends in the reverse direction, so at fraction 0 the stops are start
        // then end, and at 1 they are swapped; the gradient flips over the animation.
        val endColor = evaluator.evaluate(animFraction, this.endColor, this.startColor) as Int
        // The gradient runs from the top-left corner to (width, width/3), so a 300-pixel width
        // ends at (300, 100); CLAMP repeats the edge colours past that line.
        backgroundPaint.shader = LinearGradient(
          0f, 0f, width, width / 3, intArrayOf(startColor, endColor), null, Shader.TileMode.CLAMP
        )
        checkBox.invalidate()
      }
    }
  }

  class ToggleLinearGradient(
    private val checkedColorStart: Int,
    private val uncheckedColorStart: Int,
    private val checkedColorEnd: Int,
    private val uncheckedColorEnd: Int
  ) : GradientUpdateListener {
    override fun updateGradient(
      animFraction: Float, evaluator: ArgbEvaluator, backgroundPaint: Paint, checkBox: ShaperFrameLayout
    ) {
      val width = checkBox.measuredWidth.toFloat()
      if (width != 0f) {
        // isAnimating returns the shape's checked state, so a checked view blends its checked pair
        // and an unchecked view its unchecked pair.
        val startColor = evaluator.evaluate(
          animFraction, if (checkBox.isAnimating) checkedColorStart else uncheckedColorStart,
          if (checkBox.isAnimating) checkedColorEnd else uncheckedColorEnd
        ) as Int
        val endColor = evaluator.evaluate(
          animFraction,
          if (checkBox.isAnimating) checkedColorEnd else uncheckedColorEnd,
          if (checkBox.isAnimating) checkedColorStart else uncheckedColorStart
        ) as Int
        backgroundPaint.shader = LinearGradient(
          0f, 0f, width, width / 3, intArrayOf(startColor, endColor), null, Shader.TileMode.CLAMP
        )
        checkBox.invalidate()
      }
    }
  }

  class RadialGradientTransition(
    private val startColor: Int,
    private val centerColor: Int,
    private val endColor: Int
  ) : GradientUpdateListener {
    override fun updateGradient(
      animFraction: Float, evaluator: ArgbEvaluator, backgroundPaint: Paint, checkBox: ShaperFrameLayout
    ) {
      val width = checkBox.measuredWidth.toFloat()
      if (width != 0f) {
        // At fraction 0 the stops are start, center, end; at 1 they become center, end, center.
        val startColor = evaluator.evaluate(animFraction, this.startColor, this.centerColor) as Int
        val centerColor = evaluator.evaluate(animFraction, this.centerColor, this.endColor) as Int
        val endColor = evaluator.evaluate(animFraction, this.endColor, this.centerColor) as Int
        // For a width of 240 the center is (60, 80) with radius 240; REPEAT tiles the rings beyond
        // that radius.
        backgroundPaint.shader = RadialGradient(
          width / 4, width / 3, width, intArrayOf(startColor, centerColor, endColor), null, Shader.TileMode.REPEAT
        )
        checkBox.invalidate()
      }
    }
  }

}
