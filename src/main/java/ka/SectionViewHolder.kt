package ka

import androidx.recyclerview.widget.RecyclerView
import app.state.StateHolder
import app.ui3.TopicListView
import com.sunraylabs.tags_for_promo.R
import app.base.BaseViewHolder

/**
 * Pads a section row and passes its StateHolder to the TopicListView it wraps.
 */
class SectionViewHolder(itemView: RecyclerView) : BaseViewHolder(itemView) {
    init {
        val resources = itemView.getContext().getResources()
        // getDimension returns pixels as a float, and toInt truncates it. The left padding uses
        // l_size, the top and bottom use section_padding, and the right is 0.
        val vertical = resources.getDimension(R.dimen.section_padding).toInt()
        itemView.setPadding(
            resources.getDimension(R.dimen.l_size).toInt(),
            vertical,
            0,
            vertical
        )
    }

    fun bindSection(section: StateHolder) {
        (itemView as TopicListView).setSection(section)
    }
}
