/*
 * Shows one TopicListView row for each StateHolder section. The same checked-filter listener is
 * handed to every row view. setSections replaces the whole list and redraws every row.
 */
package ka

import android.view.ViewGroup
import app.model.SelectableTag
import app.state.StateHolder
import app.ui3.TopicListView
import app.base.BaseRecyclerAdapter

class SectionAdapter(listener: SelectableTag.CheckedFilter) : BaseRecyclerAdapter<SectionViewHolder>() {
    private val listener: SelectableTag.CheckedFilter

    private val items: MutableList<StateHolder> = ArrayList<StateHolder>()

    init {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun getSection(position: Int): StateHolder {
        return items.get(position)
    }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        holder.bindSection(getSection(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        // Each row is a new TopicListView built with the shared listener. viewType is ignored
        // because there is only one row type.
        val view = TopicListView(listener, parent.getContext())
        return SectionViewHolder(view)
    }

    /**
     * Null or empty input leaves the adapter empty. Elements are copied into the adapter's own
     * list, so later changes to the caller's list are not shown until this is called again.
     */
    fun setSections(sections: List<StateHolder>?) {
        items.clear()
        if (sections != null && !sections.isEmpty()) items.addAll(sections)
        notifyDataSetChanged()
    }
}
