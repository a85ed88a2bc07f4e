/*
 * Animates trailing dots after the label's text as it was when the view was built. A runnable
 * reposts itself every 400 ms while playing, and hiding or detaching the view stops it.
 */
package com.fenlavo.common.view.widget.dots

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A label whose text is followed by one to three dots that cycle while it plays.
 */
class DotsTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val baseText: CharSequence = text
    private var dots = 0
    private var playing = false

    private val tick = object : Runnable {
        override fun run() {
            // Cycles 1, 2, 3, then 1 again: from 3, 3 % 3 + 1 gives 1.
            dots = dots % 3 + 1
            text = baseText.toString() + ".".repeat(dots)
            if (playing) postDelayed(this, 400)
        }
    }

    fun showAndPlay() {
        visibility = VISIBLE
        // Without this check a second repost chain would start.
        if (playing) return
        playing = true
        post(tick)
    }

    fun hideAndStop() {
        playing = false
        removeCallbacks(tick)
        visibility = INVISIBLE
    }

    override fun onDetachedFromWindow() {
        // Removing the runnable here ends the loop; showAndPlay starts it again.
        playing = false
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }
}
