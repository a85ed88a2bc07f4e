/*
 * Shows an image with a caption from the view_empty layout and can shake the image. applyState
 * tints one drawable three ways: the main image gets the caller's colour, while a red and a green
 * copy go to two overlay views. startSmallShake and startLargeShake each enlarge the caption,
 * cancel any running animation through stopAnimation, then move the container vertically while the
 * red and green copies move horizontally in opposite directions. The animatorSet field holds the
 * running set, so detaching or hiding the view cancels it.
 */
package com.welrino.tags_for_promo.view.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.graphics.drawable.DrawableCompat
import app.core2.AppCharsets
import com.sunraylabs.tags_for_promo.R
import app.compat.DrawableResolver

/**
 * The JvmOverloads constructor lets the view be created from code or inflated from XML.
 */
class ProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    val imageView: ImageView
    val imageViewRed: ImageView
    val imageViewGreen: ImageView
    val textView: TextView
    val emptyImageContainer: FrameLayout
    /**
     * Holds the most recently started shake so that a new shake, detaching or hiding can cancel
     * it; it is null until the first shake.
     */
    private var animatorSet: AnimatorSet? = null

    init {
        // Inflating with this view as root attaches the layout's views as children, so the lookups
        // below must follow it; each !! throws if the layout lacks that id.
        LayoutInflater.from(context).inflate(R.layout.view_empty, this)

        imageView = findViewById<ImageView>(R.id.empty_image_view)!!
        imageViewRed = findViewById<ImageView>(R.id.empty_image_view_red)!!
        imageViewGreen = findViewById<ImageView>(R.id.empty_image_view_green)!!
        emptyImageContainer = findViewById<FrameLayout>(R.id.empty_image_container)!!
        textView = findViewById<TextView>(R.id.empty_text_view)!!
    }

    fun applyState(@DrawableRes imageRes: Int, @StringRes textRes:Int, textColor:Int, imageColor:Int) {
        val drawable = DrawableResolver.getDrawable(context, imageRes)
        drawable?.apply {
            try {
                val wrappedDrawable = DrawableCompat.wrap(this)
                DrawableCompat.setTint(wrappedDrawable, imageColor)
                imageView.setImageDrawable(wrappedDrawable)
                val redTint = AppCharsets.getInstance().resources.getColor(R.color.empty_red_color)
                // The copies come from the constant state and are mutated, so the red tint does
                // not carry over to the main image or the green copy. If the drawable has no
                // constant state, the !! throws and the catch leaves the main image set but the
                // overlays unchanged.
                val redDrawable = wrappedDrawable.constantState!!.newDrawable().mutate()
                DrawableCompat.setTint(redDrawable, redTint)
                imageViewRed.setImageDrawable(redDrawable)
                val greenTint = AppCharsets.getInstance().resources.getColor(R.color.empty_green_color)
                val greenDrawable = wrappedDrawable.constantState!!.newDrawable().mutate()
                DrawableCompat.setTint(greenDrawable, greenTint)
                imageViewGreen.setImageDrawable(greenDrawable)

            } catch (throwable: Throwable) {
                // Tinting failures leave the images as they were
            }
        }
        try {
            // A textRes of -1 clears the caption, and textColor is applied only when a string is
            // set.
            if (textRes != -1) {
                textView.setText(textRes)
                textView.setTextColor(textColor)
            } else {
                textView.text = null
            }
        } catch (throwable: Throwable) {
            textView.text = null
        }
    }

    fun startSmallShake() {
        // The small shake sets the caption to h_text_size, while the large one uses
        // xh_p_text_size.
        val size = resources.getDimension(R.dimen.h_text_size)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        // Cancelling first keeps only one set running, since the field is overwritten below.
        stopAnimation()
        animatorSet = AnimatorSet().apply {
            this.playTogether(
                mutableListOf<Animator>().apply {
                    // The offsets shrink from 15 to 10 to 5 pixels and end at 0, so one pass of
                    // eight keyframes settles back at rest; the green copy uses the red copy's
                    // values mirrored.
                    add(ObjectAnimator.ofFloat(emptyImageContainer, "translationY",
                        0f,15f, -15f, 10f, -10f, 5f, -5f,
                        0f))
                    add(ObjectAnimator.ofFloat(imageViewRed, "translationX",
                        0f, 15f ,-15f, 10f, -10f, 5f, -5f,
                        0f))
                    add(ObjectAnimator.ofFloat(imageViewGreen, "translationX",
                        0f,  -15f, 15f, -10f, 10f, -5f, 5f,
                        0f))
                }
            )
            interpolator = AccelerateDecelerateInterpolator()
            // The set's duration is given to each child, so all three run for the same second.
            duration = 1000
            start()
        }
    }

    fun startLargeShake() {
        val size = resources.getDimension(R.dimen.xh_p_text_size)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        stopAnimation()
        animatorSet = AnimatorSet().apply {
            this.playTogether(
                mutableListOf<Animator>().apply {
                    add(ObjectAnimator.ofFloat(emptyImageContainer, "translationY",
                        0f, 40f, -40f, 20f, -20f, 10f, -10f,5f,-5f,
                        0f))
                    add(ObjectAnimator.ofFloat(imageViewRed, "translationX",
                        0f, 40f ,-40f, 20f, -20f, 10f, -10f,5f,-5f,
                        0f))
                    add(ObjectAnimator.ofFloat(imageViewGreen, "translationX",
                        0f,  -40f, 40f, -20f, 20f, -10f, 10f, -5f, 5f,
                        0f))
                }
            )
            interpolator = AccelerateDecelerateInterpolator()
            duration = 1000
            // Every child animation repeats until cancelled
            childAnimations.forEach { (it as ObjectAnimator).apply {
                    repeatCount = ObjectAnimator.INFINITE
                    repeatMode = 0
                }
            }

            start()
        }
    }

    fun stopAnimation() {
        // Does nothing before any shake has started.
        animatorSet?.cancel()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling on detach stops a repeating large shake from running for a view that is no
        // longer attached.
        stopAnimation()
    }

    fun setText(label: CharSequence) {
        textView.text = label
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Only hiding stops the animation, and becoming VISIBLE again does not restart it.
        if (visibility == INVISIBLE || visibility == View.GONE) {
            stopAnimation()
        }
    }

}
