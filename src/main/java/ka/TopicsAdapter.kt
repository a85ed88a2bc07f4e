/*
 * Shows one section's items as a flat list of three row types: 1 is a header, 2 is a checkable
 * topic and 3 is a divider. getItemViewType takes the type from each Item, and onCreateViewHolder
 * builds the matching holder, so the casts in onBindViewHolder line up. A checked change is sent
 * to the listener, and the row is redrawn when the listener rejects it.
 */
package ka

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.model.SelectableTag
import app.model2.Item
import app.state.StateHolder
import com.fenlavo.view.widget.shaper.ShaperFrameLayout
import com.welrino.tags_for_promo.view.adapter.sections.TopicHeaderViewHolder
import com.welrino.tags_for_promo.view.adapter.sections.TopicItemViewHolder
import com.sunraylabs.tags_for_promo.R
import app.base.BaseRecyclerAdapter
import app.base.BaseViewHolder

class TopicsAdapter(listener: SelectableTag.CheckedFilter) :
    BaseRecyclerAdapter<BaseViewHolder>() {
    val listener: SelectableTag.CheckedFilter

    val items: ArrayList<Item> = ArrayList<Item>()

    init {
        this.listener = listener
    }

    private fun getItem(position: Int): Item {
        return items.get(position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).viewType
    }

    override fun onBindViewHolder(holder: BaseViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val item = getItem(position)

        when (item.viewType) {
            1 -> (holder as TopicHeaderViewHolder).setName(item.name)
            // An item of type 2 must also be a SelectableTag, or the cast throws.
            2 -> (holder as TopicItemViewHolder).apply {
                val topicVm = item as SelectableTag
                bindTopic(topicVm)
                // The listener is set again on every bind, so a recycled holder reports its
                // current topic.
                checkView.setOnCheckedChangeListener(object :
                    ShaperFrameLayout.CheckedChangeAdapter() {
                    override fun onCheckedChanged(
                        view: ShaperFrameLayout,
                        isChecked: Boolean
                    ) {
                        // When accept returns false, rebinding the row redraws the check view from
                        // the topic's state.
                        if (!listener.accept(topicVm, isChecked)) notifyItemChanged(position)
                    }
                })
            }

            3 -> (holder as TopicDividerViewHolder).bindName(item.name)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        var holder: BaseViewHolder

        when (viewType) {
            1 -> {
                val view: View = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.vh_topic_header, parent, false)
                holder = TopicHeaderViewHolder(view)
            }

            2 -> {
                val view: View = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.vh_topic_item, parent, false)
                holder = TopicItemViewHolder(view)
            }

            3 -> {
                val view: View = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.vh_topic_divider, parent, false)
                holder = TopicDividerViewHolder(view)
            }

            else -> holder = BaseViewHolder(View(parent.getContext()))
        }
        return holder
    }

    fun setSection(section: StateHolder) {
        // A null item list leaves the adapter empty. The items are copied, so the section's list
        // is not changed.
        val topics = section.getItems()
        items.clear()

        if (topics != null) items.addAll(topics)

        notifyDataSetChanged()
    }
}
