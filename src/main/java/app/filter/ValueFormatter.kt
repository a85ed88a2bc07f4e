/*
 * Turns numeric values into scaled amounts, compact text and level colors for one RangeConfig and
 * CardSource. RangeConfig bounds shape the curve in interpolate and set the thresholds in
 * colorFor. config.score scales values, and config.isLocked decides whether styledLabel appends
 * and colors the compact value.
 */
package app.filter

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import androidx.core.content.ContextCompat
import app.model.CardSource
import app.model.RangeConfig
import app.tags.LevelColors
import settings.bundle.model.CachedTagsModel
import kotlin.math.ln
import kotlin.math.pow

class ValueFormatter(
    private val context: Context,
    private val field: RangeConfig,
    private val config: CardSource,
) {
    private val sizeSpan = RelativeSizeSpan(0.6f)
    private val alphaSpan = ShiftSpan(0.4)

    private val colorMax = ContextCompat.getColor(context, LevelColors.max)
    private val colorHigh = ContextCompat.getColor(context, LevelColors.high)
    private val colorMid = ContextCompat.getColor(context, LevelColors.mid)
    private val colorLow = ContextCompat.getColor(context, LevelColors.low)
    private val colorMin = ContextCompat.getColor(context, LevelColors.min)
    private val colorAccent = ContextCompat.getColor(context, LevelColors.accent)

    private val fieldMin = field.bound1
    private val fieldZero = field.bound10
    private val fieldLow = field.bound15
    private val fieldMid = field.bound16
    private val fieldHigh = field.bound17
    private val fieldMax = field.bound18

    val rangeMin = fieldMin
    val rangeMax = fieldMax

    private val lazyHelper = lazy {
        CachedTagsModel()
    }

    val helper: CachedTagsModel
        get() = lazyHelper.value

    /**
     * Divides value by config.score and converts the result with toLong.
     */
    fun scaleValue(value: Long): Long {
        val s = config.score
        return (value.div(s)).toLong()
    }

    /**
     * Piecewise curve over angle. From 0 to 200 it rises linearly from 0 to fieldZero, and each
     * following 200 steps linearly to fieldLow, fieldMid and fieldHigh. From 800 up it follows a
     * fifth-power rise to fieldMax. For example, 500 gives the midpoint of fieldLow and fieldMid,
     * 900 gives fieldHigh plus 0.03125 of the gap to fieldMax, and negative angles give fieldMin.
     */
    fun interpolate(angle: Int): Long {
        return when {
            angle >= 800 ->
                ((angle - 800).toDouble() / 200).pow(5.0)
                    .let { fieldHigh + (fieldMax - fieldHigh).times(it) }
            angle >= 600 -> (angle - 600).toDouble().div(200)
                .let { fieldMid + (fieldHigh - fieldMid).times(it) }
            angle >= 400 -> (angle - 400).toDouble().div(200)
                .let { fieldLow + (fieldMid - fieldLow).times(it) }
            angle >= 200 -> (angle.toDouble() - 200).div(200)
                .let { fieldZero + (fieldLow - fieldZero).times(it) }
            angle >= 0 -> fieldZero.times((angle.toDouble() / 200))
            else -> fieldMin
        }.toLong()
    }

    fun formatCompact(value: Long, format: String = "%.1f%s"): String {
        if (value < 1000) return "$value"
        // exp counts the powers of 1000 in value: 1500 gives exp 1 and "1.5K", and 2500000 gives
        // exp 2 and "2.5M".
        val exp = (ln(value.toDouble()) / ln(1000.0)).toInt()
        val suffix = "KMBTPE"[exp - 1]
        return String.format(
            format, value.toDouble() / 1000.0.pow(exp.toDouble()), suffix
        )
    }

    fun scaleCapped(value: Long, capValue: Long): Long {
        val s = config.score
        return (value * s).toLong().let {
            if (it > capValue) {
                // Above the cap, the result is the point halfway between value and capValue,
                // truncated, in place of the scaled value.
                value + (((capValue - value) / 2))
            } else
                it
        }
    }

    fun styledLabel(value: Long, tag: String): SpannableStringBuilder {
        val label = tag.let {
            when {
                value == 0L -> it
                config.isLocked -> "$it ${formatCompact(value)}"
                else -> it
            }
        }
        return SpannableStringBuilder(label).also { text ->
            if (value != 0L)
                runCatching {
                    val valueColor = colorFor(value)
                    val labelEnd = label.length
                    // The color span covers the appended part, from the end of the tag (space
                    // included) to the end of the label. For example, tag "Likes" with 1500 gives
                    // "Likes 1.5K" with the span over 5..10.
                    val sourceEnd = tag.length
                    if (config.isLocked) {
                        text.setSpan(
                            ForegroundColorSpan(valueColor),
                            sourceEnd,
                            labelEnd,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    }
                }.onFailure { it.printStackTrace() }
        }

    }

    fun colorFor(value: Long): Int {
        // Thresholds are checked from the highest down, and values below bound1 get 0.
        return when {
            value >= field.bound16 -> colorHigh
            value >= field.bound15 -> colorMid
            value >= field.bound1 -> colorLow
            else -> 0
        }
    }

    companion object
}
