/*
 * A Scroller that ignores the duration each startScroll call passes and uses scrollDuration
 * instead, which is 500 ms unless changed.
 */
package ui.pager

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

class DurationScroller(context: Context, interpolator: Interpolator) : Scroller(context, interpolator) {

    var scrollDuration: Int = mDuration

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, scrollDuration)
    }

    companion object {

        private const val mDuration = 500 // 0.5 secs (default)
    }
}
