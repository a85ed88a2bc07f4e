/*
 * Shows a list of drawables as pages through a gallery adapter, sized as a square as wide as the
 * screen when it is built. setDrawables swaps the adapter's item list and tells the pager to
 * rebuild its pages. scheduleAdvance queues a step to the next page, wrapping from the last page
 * to the first. onMeasure makes the pager as tall as its tallest page whenever the parent does not
 * fix the height.
 */
package com.fenlavo.onboarding.view.widget.intro

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import app.gallery.GalleryPagerAdapter
import app.consent3.DrawableId
import ui.pager.ConfigurablePager

class ImagesViewPager(context: Context, attrs: AttributeSet?) : ConfigurablePager(context, attrs) {

  private val adapter = GalleryPagerAdapter()

  init {
    // Width and height are both the screen width in pixels, so a 1080-pixel-wide screen gives a
    // 1080 by 1080 pager.
    context.resources.displayMetrics.widthPixels.also {
      layoutParams = ViewGroup.LayoutParams(it, it)
    }
    invalidate()
    setAdapter(adapter)

    measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    setSmoothScrollSpeed(500)
  }

  private fun preToggle(pager: ImagesViewPager) {
    // With 3 items, index 2 goes back to 0; any other index moves forward by one.
    val currentItem = if (pager.currentItem == pager.adapter.items.size - 1) 0 else pager.currentItem + 1
    pager.setCurrentItem(currentItem, true)
  }

  fun scheduleAdvance() {
    // schedule the move to the next page, wrapping to the first one
    post { preToggle(this) }
  }

  // Measures all page to select the max one
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    var heightSpec = heightMeasureSpec
    val mode: Int = MeasureSpec.getMode(heightSpec)
    // Only a fixed (EXACTLY) height is kept as given; the other two modes let the content choose
    // the height.
    val needResize = mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED
    if (needResize) {
      // The superclass measures once before the children are read.
      super.onMeasure(widthMeasureSpec, heightSpec)
      var maxHeight = 0
      for (i in 0 until childCount) {
        val view: View = getChildAt(i)
        // Each page is measured with no height limit, so it reports its natural height.
        view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        val measuredHeight: Int = view.measuredHeight
        if (measuredHeight > maxHeight) {
          maxHeight = measuredHeight
        }
      }
      // With pages 300 and 420 pixels tall, the pager is given exactly 420.
      heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY)
    }
    super.onMeasure(widthMeasureSpec, heightSpec) // final measure
  }

  fun setDrawables(drawables: List<DrawableId>) {
    adapter.items = drawables

    // update data
    adapter.notifyDataSetChanged()
  }

}
