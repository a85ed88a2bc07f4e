package com.welrino.tags_for_promo.view.widget.h_textview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A label that fades its old text out and the new one in.
 */
class HTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    fun animateText(newText: CharSequence) {
        animate().cancel()
        animate().alpha(0f).setDuration(150).withEndAction {
            text = newText
            animate().alpha(1f).setDuration(150).start()
        }.start()
    }
}
