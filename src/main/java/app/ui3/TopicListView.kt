/*
 * A horizontal RecyclerView of topics that keeps checked states in step with events on the default
 * EventBus while attached. It also keeps its scroll position in a StateHolder section.
 */
package app.ui3

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ka.TopicsAdapter
import app.model.SelectableTag
import app.state.StateHolder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class TopicListView(
    listener: SelectableTag.CheckedFilter, context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) :
    RecyclerView(context, attrs, defStyle) {

    private val adapter = TopicsAdapter(listener)
    private val layoutManager = LinearLayoutManager(context, HORIZONTAL, false)

    init {
        clipToPadding = false
        setLayoutManager(layoutManager)
        setAdapter(adapter)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration is paired with attach and detach, so events reach the view only while it is
        // on screen.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    @Subscribe
    fun onTopicChecked(topic: SelectableTag) {
        val items = adapter.items
        // The posted topic is matched by equals against the adapter items. Only a different
        // checked state is copied over and rebinds that row, so posting an unchanged state does
        // nothing.
        val pos = items.indexOf(topic)
        if (pos != -1) {
            val tag = items[pos]
            if (tag is SelectableTag && tag.isChecked != topic.isChecked) {
                tag.isChecked = topic.isChecked
                adapter.notifyItemChanged(pos)
            }
        }
    }

    fun setSection(section: StateHolder) {
        // Removes listeners from any earlier section so scroll state goes only to the new one.
        clearOnScrollListeners()
        val scrollListener = SectionScrollListener(section)
        adapter.setSection(section)
        val savedState = section.saveState()
        // With no stored state, the listener is added only after the jump to the end, so that jump
        // never reaches the section.
        if (savedState == null) {
            scrollToPosition(adapter.itemCount - 1)
            // jump to the end, then scroll back to the start after a short delay
            postDelayed({ scrollAndAddListener(this, scrollListener) }, 300)
        } else {
            // Stored state is applied straight to the layout manager, and the listener is added at
            // once.
            layoutManager.onRestoreInstanceState(savedState)
            addOnScrollListener(scrollListener)
        }
    }
    private fun scrollAndAddListener(view: TopicListView, scrollListener: SectionScrollListener) {
        view.smoothScrollToPosition(0)
        view.addOnScrollListener(scrollListener)
    }

    private class SectionScrollListener(private val section: StateHolder) :
        RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Passes the current layout state to section.restoreState on every scroll state
            // change; setSection later asks section.saveState for the state to restore.
            section.restoreState(recyclerView.layoutManager?.onSaveInstanceState())
        }
    }
}
