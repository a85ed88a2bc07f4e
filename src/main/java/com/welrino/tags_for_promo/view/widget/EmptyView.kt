/*
 * Empty-state widget that shows an icon with red and green tinted copies inside a container, plus
 * a label, and can shake them. setEmptyContent sets the tints and the text. Both play methods
 * cancel and replace the AnimatorSet held in animatorSet. cancelAnimation stops that set, and it
 * also runs when the view is hidden or detached, so a repeating shake never outlives the visible
 * view.
 */
package com.welrino.tags_for_promo.view.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import app.core2.AppCharsets
import com.sunraylabs.tags_for_promo.R

class EmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    /**
     * Only the latest set is kept, so it must be cancelled before it is replaced, or two sets
     * would drive the same views.
     */
    private var animatorSet: AnimatorSet? = null
    val imageView: ImageView
    val imageViewRed: ImageView
    val imageViewGreen: ImageView
    val emptyImageContainer: FrameLayout
    val textView: TextView

    init {

        // Inflates with this view as parent. Each id below must exist in view_empty, or the !!
        // lookups throw in the constructor.
        LayoutInflater.from(context).inflate(R.layout.view_empty, this)

        imageView = findViewById<ImageView>(R.id.empty_image_view)!!
        imageViewRed = findViewById<ImageView>(R.id.empty_image_view_red)!!
        imageViewGreen = findViewById<ImageView>(R.id.empty_image_view_green)!!

        emptyImageContainer = findViewById<FrameLayout>(R.id.empty_image_container)!!

        textView = findViewById<TextView>(R.id.empty_text_view)!!
    }


    fun setEmptyContent(@DrawableRes iconId: Int, @StringRes textId: Int, @ColorInt color: Int, @ColorInt tintColor: Int) {
        AppCompatResources.getDrawable(getContext(), iconId)?.let { safeDrawable ->
            try {

                // The base drawable is wrapped and tinted. The red and green copies are built from
                // its constantState and mutated, so each tint changes only its own instance.
                val drawable = DrawableCompat.wrap(safeDrawable)
                DrawableCompat.setTint(drawable, tintColor)
                imageView.setImageDrawable(drawable)

                val redTintColor = AppCharsets.getInstance().resources.getColor(R.color.empty_red_color)
                // constantState can be null. The !! then throws, the empty catch swallows it, and
                // only the images set up to that point remain.
                val drawableRed = drawable.constantState!!.newDrawable().mutate()
                DrawableCompat.setTint(drawableRed, redTintColor)
                imageViewRed.setImageDrawable(drawableRed)

                val greenTintColor = AppCharsets.getInstance().resources.getColor(R.color.empty_green_color)
                val drawableGreen = drawable.constantState!!.newDrawable().mutate()
                DrawableCompat.setTint(drawableGreen, greenTintColor)
                imageViewGreen.setImageDrawable(drawableGreen)

            } catch (ignored: Throwable) {

            }
        }

        try {

            // -1 means no label: the text is cleared and the colour is left as it was. An invalid
            // resource id also ends with cleared text, through the catch.
            if (textId != -1) {
                textView.setText(textId)
                textView.setTextColor(color)
            } else {
                textView.setText(null)
            }
        } catch (ignored: Throwable) {
            textView.setText(null)
        }

    }

    fun playShakeAnimation() {

        textView.visibility = View.VISIBLE

        cancelAnimation()

        // Offsets shrink as delta, delta/1.5 and delta/3 with alternating sign. For 15 that gives
        // ±15, ±10 and ±5 pixels before returning to 0 within one second. The container moves
        // vertically while the red and green copies move horizontally in opposite phase.
        val delta = 15f
        val duration = 1000

        animatorSet = AnimatorSet()
        val animators = ArrayList<Animator>()
        animators.add(ObjectAnimator.ofFloat(emptyImageContainer, "translationY", 0f, delta, -delta, delta / 1.5f, -delta / 1.5f, delta / 3f, -delta / 3f, 0f))
        animators.add(ObjectAnimator.ofFloat(imageViewRed, "translationX", 0f, delta, -delta, delta / 1.5f, -delta / 1.5f, delta / 3f, -delta / 3f, 0f))
        animators.add(ObjectAnimator.ofFloat(imageViewGreen, "translationX", 0f, -delta, delta, -delta / 1.5f, delta / 1.5f, -delta / 3f, delta / 3f, 0f))

        animatorSet!!.playTogether(animators)

        animatorSet!!.interpolator = AccelerateDecelerateInterpolator()
        animatorSet!!.duration = duration.toLong()

        animatorSet!!.start()

    }

    fun playRepeatingShake() {

        // The label is hidden here, unlike in the single shake.
        textView.visibility = View.GONE

        cancelAnimation()

        // Offsets halve on each step. For 40 that gives ±40, ±20, ±10 and ±5, then 0.
        val delta = 40f
        val duration = 1000

        animatorSet = AnimatorSet()
        val animators = ArrayList<Animator>()
        animators.add(ObjectAnimator.ofFloat(emptyImageContainer, "translationY", 0f, delta, -delta, delta / 2f, -delta / 2f, delta / 4f, -delta / 4f, delta / 8f, -delta / 8f, 0f))
        animators.add(ObjectAnimator.ofFloat(imageViewRed, "translationX", 0f, delta, -delta, delta / 2f, -delta / 2f, delta / 4f, -delta / 4f, delta / 8f, -delta / 8f, 0f))
        animators.add(ObjectAnimator.ofFloat(imageViewGreen, "translationX", 0f, -delta, delta, -delta / 2f, delta / 2f, -delta / 4f, delta / 4f, -delta / 8f, delta / 8f, 0f))

        animatorSet!!.playTogether(animators)

        animatorSet!!.interpolator = AccelerateDecelerateInterpolator()
        animatorSet!!.duration = duration.toLong()

        // The repeat is set on each child, because AnimatorSet has no repeat count of its own. The
        // cast holds because only ObjectAnimators were added.
        for (animator in animatorSet!!.childAnimations) {
            val objectAnimator = animator as ObjectAnimator
            objectAnimator.repeatCount = ValueAnimator.INFINITE
            objectAnimator.repeatMode = 0
        }

        animatorSet!!.start()

    }

    fun cancelAnimation() {

        // Does nothing before the first animation. Cancelling leaves the views at whatever
        // translation they had reached.
        if (animatorSet != null) {
            animatorSet!!.cancel()
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)

        // INVISIBLE or GONE stops even the endless shake. Making the view visible again does not
        // restart it.
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            cancelAnimation()
        }

    }

    override fun onDetachedFromWindow() {
        // Keeps an endlessly repeating shake from running after the view leaves the window.
        super.onDetachedFromWindow()
        cancelAnimation()
    }


}
