/*
 * Supplies ViewPager pages, each a padded ImageView that Glide fills with the drawable at that
 * position, with rounded corners and a cross-fade. The view itself is the page key:
 * instantiateItem adds it to the container, isViewFromObject compares by identity and destroyItem
 * removes it again.
 */
package app.gallery

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import app.consent2.DimenIds
import app.consent3.DrawableId
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import java.util.WeakHashMap

/**
 * Pager adapter for gallery images.
 *
 * @property items Displayed drawable resources; setting this property refreshes the pager.
 */

class GalleryPagerAdapter : PagerAdapter() {

    var items: List<DrawableId> = emptyList()
        set(v) {
            field = v
            // Pages change when the list is replaced, and notifyDataSetChanged makes the pager
            // recount them through getCount.
            notifyDataSetChanged()
        }

    private val viewCache = WeakHashMap<Int, View>(3)

    override fun getCount() = items.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var pend = items[position].id
        val r = container.context.resources
        // getDimension returns pixels as a Float and toInt truncates, so 12.75 px of padding
        // becomes 12 on every side.
        val p = r.getDimension(DimenIds.PADDING).toInt()
        val view = ImageView(container.context).apply {
            setPadding(p, p, p, p)
            val c = r.getDimension(DimenIds.CORNER_RADIUS).toInt()
            Glide.with(this)
                .load(pend)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(c)))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(this)
        }
        container.addView(view)
        return view
    }
}
