/*
 * A ViewPager that stops its parent from intercepting touches while pages scroll, with setters for
 * the offscreen limit, scroll duration, margin and side padding. The first two write private
 * ViewPager fields by reflection inside runCatching, so a missing field or an access error is
 * swallowed and the call has no effect.
 */
package ui.pager

import android.content.Context
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import androidx.viewpager.widget.ViewPager

open class ConfigurablePager constructor(context: Context, attrs: AttributeSet? = null)
    : androidx.viewpager.widget.ViewPager(context, attrs) {

    init {
        // Catch touch event for Parent control
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {

            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {
                val parentPager = parent
                // Sent on every scroll callback, so an enclosing scrolling parent does not take
                // over the swipe partway through.
                parentPager.requestDisallowInterceptTouchEvent(true)
            }
        })
    }

    @Throws(NoSuchFieldException::class, IllegalAccessException::class)
    private fun setPagerField(pager: ViewPager, fieldName: String, value: Any) {
        val f = ViewPager::class.java.getDeclaredField(fieldName)
        f.isAccessible = true
        f.set(pager, value)
    }

    /**
     * Sets ViewPager's offscreen page limit, the field that DEFAULT_OFFSCREEN_PAGES seeds, through
     * reflection
     */

    fun setDefaultOffscreenPages(offscreenPages: Int) {
        runCatching {
            setPagerField(this, "mOffscreenPageLimit", offscreenPages)
        }
    }

    /**
     * ViewPager set scroller time in milliseconds
     */

    fun setSmoothScrollSpeed(speed: Int) {
        runCatching {
            val context = context
            val sInterpolator: Interpolator = DecelerateInterpolator()
            // The replacement scroller forces this duration, in milliseconds, onto every page
            // scroll, whatever duration ViewPager asks for.
            val mScroller = DurationScroller(context, sInterpolator)
            mScroller.scrollDuration = speed
            setPagerField(this, "mScroller", mScroller)
        }
    }

    /**
     * Converts dp to pixels and truncates: 5 dp at density 2.75 gives 13 px.
     */
    fun setupPageMargin(marginDp: Int) = setPageMargin((marginDp * context.resources.displayMetrics.density).toInt())

    fun setupPagePadding(paddingDp: Int) {
        val density = context.resources.displayMetrics.density
        // With clipping off, neighbouring pages draw inside the left and right padding.
        clipToPadding = false
        (paddingDp * density).toInt().let { padding->
            setPadding(padding, 0, padding, 0)
        }
    }

}
