/*
 * Implements a search panel in which typed words become removable topic chips in a flexbox, ahead
 * of the input field. Every add or remove goes through accept, which changes the shared
 * TopicSelection taken from ServiceLocator, adds or removes the matching chip and posts the topic
 * on the EventBus. The selection limit comes from billing: when a selection is refused, the label
 * is highlighted and then a paywall is offered. While the view is attached, SearchDebouncer is
 * subscribed, and each result it emits sends the current selected names to the Listener. The init
 * block must bind the views before any setup touches them.
 */
package com.welrino.tags_for_promo.view.widget

import android.animation.Animator
import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.core.widget.addTextChangedListener
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ads.PayWallHost
import app.ads.AdManager
import app.core2.AppCharsets
import app.core2.ListUtils
import app.bridge.TagsCore
import app.di.ServiceLocator
import app.events.FeatureEvent
import app.filter.SearchDebouncer
import app.filter.Splitter
import app.filter.TopicSelection
import app.layout.AnimatorEndStartAdapter
import app.layout.ViewAnimations
import app.layout.ViewUtils
import app.model.LanguageFlags
import app.model.SelectableTag
import ka.SectionAdapter
import app.state.StateHolder
import app.ui.LanguageAdapter
import app.ui.SuggestionAdapter

import butterknife.BindDimen
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.google.android.flexbox.FlexboxLayout
import com.fenlavo.view.widget.shaper.ShaperFrameLayout
import com.sunraylabs.tags_for_promo.R

import org.greenrobot.eventbus.EventBus

import java.util.Locale

/**
 * The view is itself the chip filter (accept/onComplete), the suggestion dropdown's click handler
 * and the language callback, so the adapters and the input route selections back here.
 */
class SearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), SelectableTag.CheckedFilter, AdapterView.OnItemClickListener, LanguageFlags.Callback {

    @BindView(R.id.search_edit_text) lateinit var editText: AppCompatAutoCompleteTextView
    @BindView(R.id.search_label) lateinit var searchLabel: TextView
    @BindView(R.id.sections_recycle_view) lateinit var sectionsRecyclerView: RecyclerView
    @BindView(R.id.topics_label) lateinit var topicsLabel: TextView
    @BindView(R.id.search_layout) lateinit var searchLayout: RelativeLayout
    @BindView(R.id.language_layout) lateinit var languagesLayout: View
    @BindView(R.id.language_recycler_view) lateinit var languageRecyclerView: RecyclerView
    @BindView(R.id.search_flexbox_layout) lateinit var flexBoxLayout: FlexboxLayout
    @BindDimen(R.dimen.l_size) @JvmField var margin = 0

    /**
     * Subscribed in onAttachedToWindow and unsubscribed in onDetachedFromWindow, so its results
     * reach the listener only while the view is attached.
     */
    private val presenter = SearchDebouncer()
    /**
     * Given this view, so checks made in the sections list come back through accept like typed
     * topics.
     */
    private val sectionsAdapter = SectionAdapter(this)
    private val suggestionAdapter = SuggestionAdapter()

    @BindView(R.id.clean_button)
    lateinit var cleanButton: RectCheckView
    @BindView(R.id.search_button)
    lateinit var searchButton: RectCheckView

    interface Listener : Splitter {
        fun onQueriesChanged(queries: List<String>)
        fun onClearRequested()
        fun onSearchRequested()
        fun onResetRequested()
    }

    /**
     * Assigning null also passes null on to the suggestion adapter.
     */
    var listener: Listener? = null
        // the listener is also passed to the suggestion adapter
        set(listener) {
            field = listener
            suggestionAdapter.setSource(listener)
        }

    /**
     * Recomputed on every read from the shared selection, so it always reflects the latest select
     * and deselect calls.
     */
    private val queryList: List<String>
        get() = topicsPool.selectedNames()

    /**
     * Looked up through ServiceLocator on each access rather than cached, so every caller works on
     * the same selection object.
     */
    private val topicsPool: TopicSelection
        get() = ServiceLocator.get(TagsCore::class.java).topicSelection

    /**
     * ButterKnife.bind must run right after inflate, because every lateinit view below is only
     * assigned by it; setupEditText and updateLabel would fail before that.
     */
    init {
        View.inflate(context, R.layout.view_search, this)
        ButterKnife.bind(this)
        setupEditText()

        updateLabel()
        // The clean button starts unchecked and the search button checked with white text.
        cleanButton.setChecked(false)
        searchButton.setChecked(true)
        searchButton.textView.setTextColor(Color.WHITE)

        sectionsRecyclerView.layoutManager = LinearLayoutManager(context)
        sectionsRecyclerView.adapter = sectionsAdapter

        // Nested scrolling is disabled, and the languages are laid out in a two-column grid.
        languageRecyclerView.isNestedScrollingEnabled = false
        languageRecyclerView.layoutManager = GridLayoutManager(context, 2)

        // Transitions are installed last, so the initial chips and padding setup are not animated.
        setupLayoutTransitions()
    }

    /**
     * Evaluated on every read: the limit is 8 when the billing client reports the checked feature
     * as supported, otherwise 5, so it can change without recreating the view.
     */
    private val topicsTotal: Int
        get() {
            return if (ServiceLocator.getApp().billingClient().isFeatureSupported(4)) {
                8
            } else {
                5
            }
        }

    private fun addChip(name: String) {
        val child = LayoutInflater.from(context).inflate(R.layout.view_chip, null)
        val chipView = child as ChipView
        chipView.setChecked(false)
        chipView.setData(SpannableStringBuilder(name))
        // Inserted at childCount - 1, that is just before the last child (the input field), so
        // chips stay in selection order ahead of it; with no chips yet the index is 0.
        flexBoxLayout.addView(chipView, flexBoxLayout.childCount - 1)
        // toggling a chip removes its topic from the selection
        chipView.setOnCheckedChangeListener(object : ShaperFrameLayout.CheckedChangeAdapter() {
            override fun onCheckedChanged(checkedView: ShaperFrameLayout, isChecked: Boolean) {
                // Passing false to addTopicByName deselects the topic, which also removes this
                // chip through removeChipByName.
                addTopicByName(name, false)
            }
        })
    }

    /**
     * Used only by setQueries: unlike accept, it posts no EventBus event and shows no paywall when
     * the pool refuses the topic.
     */
    private fun addQueryTopic(query: String) {
        // remove spaces from query and make it lowercase
        val name = query.replace("\\s".toRegex(), "").lowercase(Locale.ROOT)
        val topic = SelectableTag(name)
        val topicsTotal = this.topicsTotal
        // A chip is created only when select returns true, so a refused or repeated topic leaves
        // the chips unchanged.
        val isUnique = topicsPool.select(topic, topicsTotal)
        if (isUnique) {
            addChip(topic.name)
        }
    }

    /**
     * The flag is passed to accept as checked, so true selects the topic and false deselects it.
     */
    private fun addTopicByName(name: String, animate: Boolean) {
        // toggle topic selection, result ignored
        accept(SelectableTag(name), animate)
    }

    private fun setupEditText() {
        // Listed punctuation is stripped but spaces are kept. For example, "sun,set " becomes
        // "sunset "; its last character is a space, so "sunset" is selected and the field is
        // cleared. Clearing fires this listener again with empty text, and the empty check returns
        // before last() would throw on an empty string.
        editText.addTextChangedListener(afterTextChanged = { text ->
            val query = text.toString().replace("[-\\[\\]^/,'*:.!><~@#$%+=?|\"\\\\()]+".toRegex(), "")
            if (query.isEmpty()) {
                return@addTextChangedListener
            }
            // Add topic to the query topics pool only when entered character is a space
            if (query.last() == ' ') {
                // remove surrounding spaces
                val trimmedQuery = query.trim()

                // check whether there are no more symbols but spaces
                if (trimmedQuery.isEmpty()) {
                    return@addTextChangedListener
                }
                // A pasted "sun set " arrives here as "sun set"; applyTopic then strips the inner
                // space, giving "sunset".
                addTopicByName(trimmedQuery, true)
                // clear input field to be able to enter new query
                editText.setText(null)
            }
        })
        // listener to remove topic by backspace pressing
        editText.setOnKeyListener(View.OnKeyListener { _, _, event ->
            if (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DEL
                    && editText.length() == 0 && flexBoxLayout.childCount > 1) {
                // Take the view right before the Edit Text one, which is the last chip
                val lastChipView = flexBoxLayout.getChildAt(flexBoxLayout.childCount - 2)
                // childCount > 1 guarantees at least one chip besides the input, so index
                // childCount - 2 is the last chip.
                addTopicByName((lastChipView as ChipView).textView.text.toString(), false)
            }
            // Returning false lets the key event continue to the field's default handling.
            false
        })
        // focus this field
        focusEditText()
        // add suggestion adapter
        editText.setAdapter(suggestionAdapter)
        editText.onItemClickListener = this
        // Anchoring the dropdown to the flexbox drops the suggestions below the whole chip area
        // rather than below the input alone.
        editText.setDropDownAnchor(R.id.search_flexbox_layout)

        // Runs once at construction; setVisibility repeats it whenever the view becomes visible.
        adjustFlexPadding()
    }

    /**
     * Iterates backward, so a removal never shifts a child that has not yet been checked. At i ==
     * childCount, getChildAt returns null, which fails the ChipView check and is skipped.
     */
    private fun removeAllChips() {
        val childCount = flexBoxLayout.childCount
        for (i in childCount downTo 0) {
            val child = flexBoxLayout.getChildAt(i)
            if (child is ChipView) {
                flexBoxLayout.removeView(child)
            }
        }
    }

    /**
     * Matches ignoring case and removes only the first match; the break also avoids reading
     * indices that shifted after the removal.
     */
    private fun removeChipByName(name: String) {
        val childCount = flexBoxLayout.childCount
        for (i in 0 until childCount) {
            val child = flexBoxLayout.getChildAt(i)
            if (child is ChipView && child.getTextView().text.toString().equals(name, ignoreCase = true)) {
                flexBoxLayout.removeView(child)
                break
            }
        }
    }

    private fun setupLayoutTransitions() {
        val chipsTransition = LayoutTransition()
        chipsTransition.enableTransitionType(LayoutTransition.CHANGING)
        chipsTransition.setStartDelay(LayoutTransition.CHANGING, 0)
        layoutTransition = chipsTransition

        val flexBoxLayoutTransition = LayoutTransition()
        flexBoxLayoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        // The zero start delay is set on CHANGE_DISAPPEARING here, unlike the CHANGING delay on
        // the other two containers.
        flexBoxLayoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0)
        // listener to focus on Edit Text once a transition of the chips layout is finished
        flexBoxLayoutTransition.addTransitionListener(object : LayoutTransition.TransitionListener {
            override fun startTransition(transition: LayoutTransition, container: ViewGroup, view: View, transitionType: Int) {}

            // Fires once for every animated child of the flexbox, refocusing the input after chips
            // are added or removed.
            override fun endTransition(transition: LayoutTransition, container: ViewGroup, view: View, transitionType: Int) {
                focusEditText()
            }
        })
        flexBoxLayout.layoutTransition = flexBoxLayoutTransition

        val searchLayoutTransition = LayoutTransition()
        searchLayoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        searchLayoutTransition.setStartDelay(LayoutTransition.CHANGING, 0)
        searchLayout.layoutTransition = searchLayoutTransition
    }

    /**
     * The focusable flags are set first because requestFocus has no effect on a view that cannot
     * take focus.
     */
    private fun focusEditText() {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
    }

    /**
     * Returns true only when the pool actually changed; on the select path the chips are updated
     * only in that case.
     */
    private fun applyTopic(topic: SelectableTag, checked: Boolean): Boolean {
        val appliedAdded: Boolean
        // The name is normalized in place on the passed tag, so the EventBus event posted by
        // accept carries the lowercase, space-free name.
        if (checked) { // added to selection
            // remove spaces from query and make it lowercase
            topic.name = topic.name.replace("\\s".toRegex(), "").lowercase(Locale.ROOT)
            val maxTopics = topicsTotal
            appliedAdded = topicsPool.select(topic, maxTopics)
            // in case topic was added to the pool
            if (appliedAdded) {
                addChip(topic.name)
            } else {
                // animate label, then notify the host activity
                val animator = ViewAnimations.highlight(searchLabel)
                // The paywall is requested only after the highlight animation ends, and only if
                // the resolved activity is a PayWallHost.
                animator.addListener(object : AnimatorEndStartAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        val activity = AdManager.getInstance().getActivity(this@SearchView)
                        if (activity is PayWallHost) {
                            activity.showPayWall(true, 4)
                        }
                    }
                })
            }
        } else { // removed from selection
            // Deselection does not normalize the name; removeChipByName compares ignoring case
            // instead.
            appliedAdded = topicsPool.deselect(topic)
            if (appliedAdded) {
                removeChipByName(topic.name)
            } else {
                // animate view
                ViewAnimations.highlight(searchLabel)
            }
        }
        return appliedAdded
    }

    /**
     * Updates flex box padding depending on the measured height of search label.
     */
    private fun adjustFlexPadding() {
        // The listener removes itself on its first callback, so each adjustFlexPadding call
        // measures exactly once, after the next layout pass.
        searchLabel.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                searchLabel.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                val margin = resources.getDimension(R.dimen.l_size).toInt()
                val bottomPadding = resources.getDimension(R.dimen.m_size).toInt()
                // The top padding equals the label's measured height, so the chips start below the
                // label; l_size and m_size give the side and bottom padding.
                val topPadding = searchLabel.getMeasuredHeight()
                flexBoxLayout.setPadding(margin, topPadding, margin, bottomPadding)
            }
        })
    }

    /**
     * Only forwards to the listener as a clear request; no chips or selection are touched here.
     */
    override fun onComplete() {
        listener?.onClearRequested()
    }

    /**
     * The topic is posted whether or not applyTopic succeeded, and after it ran, so subscribers
     * see the normalized name.
     */
    override fun accept(topic: SelectableTag, checked: Boolean): Boolean {
        val result = applyTopic(topic, checked)
        EventBus.getDefault().post(topic)
        return result
    }

    fun setViewVisible(visible: Boolean) {
        ViewUtils.setVisible(this, visible)
    }

    /**
     * Does nothing until toggleLanguages has created the adapter.
     */
    fun refreshLanguages() {
        languageRecyclerView.getAdapter()?.let {
            if (it is LanguageAdapter) {
                it.reload()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.subscribe()
        // With no view-tree lifecycle owner, results are not observed at all. Each result ignores
        // its value and sends the current queryList to the listener, then posts a FeatureEvent.
        val owner = findViewTreeLifecycleOwner()
        owner?.let {
            presenter.results.observe(it) { result ->
                listener?.onQueriesChanged(queryList)
                EventBus.getDefault().post(FeatureEvent("iForward"))
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Observers are removed before unsubscribing, and super is called last, mirroring the
        // attach order.
        findViewTreeLifecycleOwner()?.let { presenter.results.removeObservers(it) }
        presenter.unsubscribe()
        super.onDetachedFromWindow()
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val name = suggestionAdapter.getItem(position)
        // An empty suggestion is ignored; otherwise the item is selected (true) and the field
        // cleared, as with space-terminated input.
        if (name.isEmpty()) {
            return
        }
        // process selection of item from the suggestion list
        addTopicByName(name, true)
        // clear input field to be able to enter new query
        editText.setText(null)
    }

    /**
     * Removes the chips and redraws the sections list but does not deselect anything in the pool
     * itself; the rest is left to onResetRequested.
     */
    @OnClick(R.id.clean_button)
    fun onReset() {
        removeAllChips()
        sectionsAdapter.notifyDataSetChanged()
        listener?.onResetRequested()
        editText.setText(null)
    }

    @OnClick(R.id.search_button)
    @SuppressLint("WrongConstant")
    fun onSearch() {
        // With no selected topics it only highlights the label. Otherwise it hides the keyboard,
        // notifies the listener, submits the current input text to the debouncer (whose result
        // later triggers onQueriesChanged) and logs an event.
        if (ListUtils.isEmpty(queryList)) {
            // animate search view
            ViewAnimations.highlight(searchLabel)
        } else {
            // hide keyboard
            ViewUtils.hideKeyboard(editText)
            // start search by tags
            listener?.onSearchRequested()
            // trigger search results output
            presenter.submitQuery(editText.text.toString())

            ServiceLocator.getApp().adsConfig.logEvent("GNRTRVW", "gnrtr_sctn")
        }
    }

    /**
     * Called from init; calling it again recomputes the limit through topicsTotal.
     */
    fun updateLabel() {
        val limit = topicsTotal

        searchLabel.text = AppCharsets.getInstance().resources.getFormattedString(R.string.search_label_filled, limit)
    }

    /**
     * Swaps the search and language panels, refocusing the input when the search panel comes back.
     * The adapter is created and loaded lazily on the first call only.
     */
    fun toggleLanguages() {
        if (languagesLayout.visibility == View.VISIBLE) {
            ViewUtils.setVisible(searchLayout, true)
            ViewUtils.setVisible(languagesLayout, false)
            focusEditText()
        } else {
            ViewUtils.setVisible(languagesLayout, true)
            ViewUtils.setVisible(searchLayout, false)
        }
        if (languageRecyclerView.getAdapter() == null) {
            val adapter = LanguageAdapter(this)
            adapter.reload()
            languageRecyclerView.setAdapter(adapter)
        }
    }

    /**
     * Null or empty input is ignored; any query the pool refuses gets no chip and no paywall.
     */
    fun setQueries(queries: List<String>?) {
        if (queries == null || queries.isEmpty()) {
            return
        }
        for (query in queries) {
            addQueryTopic(query)
        }
    }

    fun setSections(sections: List<StateHolder>?) {
        val hasItems = sections != null && !sections.isEmpty()
        // Visibility changes only on a transition between having and lacking items, while the
        // adapter always receives the list, including null.
        if (hasItems && sectionsRecyclerView.visibility == View.GONE) {
            // show list view and label
            sectionsRecyclerView.visibility = View.VISIBLE
            topicsLabel.visibility = View.VISIBLE
        } else if (!hasItems && sectionsRecyclerView.visibility == View.VISIBLE) {
            // totally hide list view and label
            sectionsRecyclerView.visibility = View.GONE
            topicsLabel.visibility = View.GONE
        }
        sectionsAdapter.setSections(sections)
    }

    /**
     * Each time the view becomes visible, the flexbox padding is measured again.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE) {
            adjustFlexPadding()
        }
    }

    /**
     * A null string leaves the current label text unchanged.
     */
    fun setTopicsLabel(topics: String?) {
        topics ?: return
        topicsLabel.text = AppCharsets.getInstance().resources.getFormattedString(R.string.topics_label, topics)
    }
}
