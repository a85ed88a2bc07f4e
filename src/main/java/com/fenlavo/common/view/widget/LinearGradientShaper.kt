/*
 * Animated shaper that paints a two-stop linear gradient whose colors are recomputed for each
 * animation factor. Its colors come from the consentVersion and minAge fields of the config.
 * updateGradient replaces the paint's shader and invalidates the view, but only once the view has
 * a width.
 */
package com.fenlavo.common.view.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.LinearGradient
import android.graphics.Shader
import app.config3.ConsentConfig
import com.fenlavo.view.widget.shaper.ShaperBase
import shaping.BaseShaper

internal class LinearGradientShaper(
        style: ConsentConfig, button: AnimatedPurchaseButton, context: Context, array: TypedArray
) : BaseShaper(button, context, array) {

    private val startColor = style.consentVersion
    private val endColor = style.minAge


    override fun isAnimated() = true


    override fun updateGradient(factor: Float) {
        // The evaluator is called with the two colors in opposite orders, so the two stops move in
        // opposite directions as the factor changes.
        val startColor = ShaperBase.colorEvaluator.evaluate(factor, this.startColor, this.endColor) as Int
        val endColor = ShaperBase.colorEvaluator.evaluate(factor, this.endColor, this.startColor) as Int
        // nothing is drawn until the view has been measured
        val measuredWidth = view.measuredWidth.toFloat()
        if (measuredWidth != 0f) {
            // The gradient runs from the origin to (width, width/3). For example, a width of 300
            // ends it at (300, 100). CLAMP extends the edge colors beyond that line.
            paint.shader = LinearGradient(0f, 0f, measuredWidth, measuredWidth / 3, intArrayOf(startColor, endColor), null, Shader.TileMode.CLAMP)
            view.invalidate()
        }
    }
}
