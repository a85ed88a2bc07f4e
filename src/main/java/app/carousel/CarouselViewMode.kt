package app.carousel

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Carousel look of a horizontal list: the item at the centre is full size and opaque, items
 * shrink and fade with their distance from it.
 */
class CarouselViewMode {
    fun applyToView(view: View, parent: RecyclerView) {
        val center = parent.width / 2f
        if (center <= 0f) return
        val distance = Math.abs(view.left + view.width / 2f - center) / center
        val scale = 1f - 0.4f * Math.min(distance, 1f)
        view.scaleX = scale
        view.scaleY = scale
        view.alpha = scale
    }
}
