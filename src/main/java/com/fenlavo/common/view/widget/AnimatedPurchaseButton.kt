/*
 * Purchase button whose shaper is picked from the ageLimit value of the consent settings'
 * dataStore. A value of 1 gives a linear gradient, 2 gives a radial gradient, and any other value,
 * including null, gives a non-animated BaseShaper. The styled attribute array is obtained once,
 * handed to the chosen shaper's constructor, then recycled. A missing array stops creation with a
 * NotFoundException.
 */
package com.fenlavo.common.view.widget

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import com.fenlavo.billing.widget.PurchaseButton
import com.fenlavo.view.widget.shaper.ShaperBase
import app.consent2.ConsentManager
import styleable.StyleableIds
import shaping.BaseShaper

class AnimatedPurchaseButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : PurchaseButton(context, attrs) {

    // BaseShaper will be applied by default
    protected override fun createShaper(context: Context, attrs: AttributeSet?): ShaperBase {
        val array = context.obtainStyledAttributes(attrs, StyleableIds.ShaperStyle)
                ?: throw Resources.NotFoundException("BaseShaper style is not available")

        val style = ConsentManager.getSettings().dataStore

        try {
            // Both gradient shapers receive the same dataStore object, which supplies their
            // colors.
            return when (style?.ageLimit) {
                1 -> {
                    LinearGradientShaper(style!!, this, context, array)
                }
                2 -> {
                    RadialGradientShaper(style!!, this, context, array)
                }
                null, 0 -> {
                    object : BaseShaper(this, context, array) {
                        override fun isAnimated() = false
                    }
                }
                else -> object : BaseShaper(this, context, array) {
                    override fun isAnimated() = false
                }
            }
        } finally {
            // Runs after the chosen constructor returns or throws, so a shaper can read the array
            // only while it is being constructed.
            array.recycle()
        }
    }
}
