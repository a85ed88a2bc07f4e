package com.fenlavo.onboarding.view.widget.circular

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.carousel.CarouselViewMode

/**
 * Horizontal wheel of items: the view mode styles the items by their distance from the centre,
 * needCenterForce snaps an item to the centre, and needLoop starts a LoopAdapter at its first
 * item in the middle of its endless count, centred. A click on the centre item goes to the listener, a click elsewhere scrolls
 * that item to the centre.
 */
class CircleRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    interface LoopAdapter {
        fun getRealCount(): Int
    }

    fun interface OnCenterItemClickListener {
        fun onCenterItemClick(view: View)
    }

    var viewMode: CarouselViewMode? = null
    var needLoop = false
    private var listener: OnCenterItemClickListener? = null
    private val snapHelper = LinearSnapHelper()
    private var startPosition = NO_POSITION

    var needCenterForce = false
        set(value) {
            field = value
            snapHelper.attachToRecyclerView(if (value) this else null)
        }

    /** Adapter position of the item nearest to the centre, 0 while there is none. */
    val position: Int
        get() = centerChild()?.let { getChildAdapterPosition(it) }?.takeIf { it >= 0 } ?: 0

    fun setOnCenterItemClickListener(listener: OnCenterItemClickListener?) {
        this.listener = listener
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        super.setAdapter(adapter)
        val count = (adapter as? LoopAdapter)?.getRealCount() ?: 0
        if (needLoop && count > 0) {
            val middle = Int.MAX_VALUE / 2
            startPosition = middle - middle % count
            scrollToPosition(startPosition)
        }
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        applyViewMode()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Once laid out, the start item moves from the edge to the centre.
        findViewHolderForAdapterPosition(startPosition)?.itemView?.let {
            startPosition = NO_POSITION
            post { scrollBy(it.left + it.width / 2 - width / 2, 0) }
        }
        applyViewMode()
    }

    override fun onChildAttachedToWindow(child: View) {
        super.onChildAttachedToWindow(child)
        child.setOnClickListener(::onItemClick)
    }

    private fun onItemClick(view: View) {
        if (view === centerChild()) {
            listener?.onCenterItemClick(view)
        } else {
            smoothScrollBy(view.left + view.width / 2 - width / 2, 0)
        }
    }

    private fun applyViewMode() {
        val mode = viewMode ?: return
        for (i in 0 until childCount) mode.applyToView(getChildAt(i), this)
    }

    private fun centerChild(): View? {
        val center = width / 2
        var nearest: View? = null
        var best = Int.MAX_VALUE
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val distance = Math.abs(child.left + child.width / 2 - center)
            if (distance < best) {
                best = distance
                nearest = child
            }
        }
        return nearest
    }
}
