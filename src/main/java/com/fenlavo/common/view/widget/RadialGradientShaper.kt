/*
 * Animated shaper that paints a three-stop radial gradient from the consentVersion, maxAge and
 * minAge config fields. Each animation factor recomputes all three stops, replaces the paint's
 * shader and invalidates the view. Nothing happens while the measured width is zero.
 */
package com.fenlavo.common.view.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.RadialGradient
import android.graphics.Shader
import app.config3.ConsentConfig
import com.fenlavo.view.widget.shaper.ShaperBase
import shaping.BaseShaper

internal class RadialGradientShaper(
        style: ConsentConfig, button: AnimatedPurchaseButton, context: Context, array: TypedArray
) : BaseShaper(button, context, array) {

    private val startColor = style.consentVersion
    private val midColor = style.maxAge
    private val endColor = style.minAge


    override fun isAnimated() = true


    /**
     * @param factor animation factor
     */
    override fun updateGradient(factor: Float) {
        // The start stop is evaluated toward the middle color, the middle toward the end, and the
        // end back toward the middle.
        val startColor = ShaperBase.colorEvaluator.evaluate(factor, this.startColor, this.midColor) as Int
        val midColor = ShaperBase.colorEvaluator.evaluate(factor, this.midColor, this.endColor) as Int
        val endColor = ShaperBase.colorEvaluator.evaluate(factor, this.endColor, this.midColor) as Int
        // nothing is drawn until the view has been measured
        val measuredWidth = view.measuredWidth.toFloat()
        if (measuredWidth != 0f) {
            // Center and radius scale with width. For example, a width of 240 gives a center of
            // (60, 80) and a radius of 240. REPEAT tiles the gradient outside that radius.
            paint.shader = RadialGradient(
                    measuredWidth / 4,
                    measuredWidth / 3,
                    measuredWidth, intArrayOf(startColor, midColor, endColor), null, Shader.TileMode.REPEAT
            )
            view.invalidate()
        }
    }
}
