/*
 * Rectangle shaper that exposes its fill paint as paint for subclasses. When animated, it
 * registers a listener that passes only the animation fraction on to updateGradient.
 */
package shaping

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Paint
import com.fenlavo.view.widget.shaper.GradientUpdateListener
import com.fenlavo.view.widget.shaper.ShaperFrameLayout
import config.SquareShaper

/**
 * Rectangle shaper of a purchase button. An animated one pulses: each pulse frame calls
 * updateGradient with the animation fraction.
 */
abstract class BaseShaper(view: ShaperFrameLayout, context: Context, array: TypedArray) :
    SquareShaper(view, context, array) {

    protected val paint: Paint
        get() = fillPaint

    init {
        // isAnimated runs here, before subclass properties are initialized, so it must not read
        // them.
        if (isAnimated()) {
            attachShape(object : GradientUpdateListener {
                override fun updateGradient(
                    animFraction: Float, evaluator: android.animation.ArgbEvaluator,
                    backgroundPaint: Paint, checkBox: ShaperFrameLayout
                ) = updateGradient(animFraction)
            })
        }
    }

    abstract fun isAnimated(): Boolean

    open fun updateGradient(factor: Float) {}
}
