/*
 * Builds text spans for widget text: a hanging indent whose width is measured from spaces, and
 * bold styling for a substring. Both methods are static and keep no state.
 */
package com.fenlavo.billing.widget

import android.graphics.Paint
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.text.style.StyleSpan
import app.billing.Dimens
import app.core2.AppCharsets

object WidgetSpans {

    // The margin is as wide as the given number of spaces drawn in the widget's text size
    @JvmStatic
    fun makeLeadingMarginSpan(position: Int): LeadingMarginSpan? {

        // Stays null when position is zero or negative, or when anything in the measuring block
        // throws, so callers must handle a null span.
        var span: LeadingMarginSpan.Standard? = null
        if (position > 0) {
            try {
                var margin = ""
                for (i in 1..position) {
                    margin += " "
                }
                val p = Paint()
                p.isAntiAlias = true
                p.strokeWidth = 5.0f
                p.strokeCap = Paint.Cap.ROUND
                p.textSize = AppCharsets.getInstance().context.resources.getDimension(Dimens.textSize)
                p.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
                // For example, position 3 measures three spaces at the Dimens.textSize size, and
                // that pixel width, truncated to an int, becomes the margin.
                val width = p.measureText(margin, 0, margin.length).toInt()
                // First line margin 0 and rest margin width: the first line starts flush and every
                // following line is indented.
                span = LeadingMarginSpan.Standard(0, width)
            } catch (ignored: Throwable) {
            }

        }
        return span
    }

    @JvmStatic
    fun makeBoldSpan(text: String, subText: String): SpannableString {
        val span = SpannableString(text)
        val boldSpan = StyleSpan(Typeface.BOLD)
        // Only the first occurrence is made bold; if subText is absent, start is -1 and the text
        // is returned without a span.
        val start = text.indexOf(subText)
        val end = start + subText.length
        if (start >= 0) {
            span.setSpan(boldSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return span
    }

}
