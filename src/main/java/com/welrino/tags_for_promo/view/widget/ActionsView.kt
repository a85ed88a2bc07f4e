/*
 * Bottom action bar with clear, save, add and smart/copy buttons whose visibility is driven by a
 * bit flag from the hosting fragment. Clicks act on the selected tags held in AppSettings and
 * announce changes over EventBus: clearing posts ClearTagsEvent, the smart button saves the
 * selection and posts TagsChangedEvent, and save and add open a card editor dialog. updateCounter
 * restyles the smart button by selection size. The range last applied is kept in mode, so icons
 * and colors are reset only when the range changes. With nothing selected, the smart button defers
 * to ActionsListener.onNoSelection.
 */
package com.welrino.tags_for_promo.view.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import androidx.core.widget.TextViewCompat
import app.bridge.AppSettings
import app.bridge.TagsCore
import app.catalog.CardEditorDialogFragment
import app.core.IconResolver
import app.core2.AppCharsets
import app.di.ServiceLocator
import app.events.ClearTagsEvent
import app.events.TagsChangedEvent
import app.layout.ViewAnimations
import app.tags2.TagTheme
import com.fenlavo.view.widget.shaper.CheckedButton
import com.fenlavo.view.widget.shaper.CheckedIconButton
import com.fenlavo.view.widget.shaper.GradientUpdateListener
import com.sunraylabs.tags_for_promo.R
import org.greenrobot.eventbus.EventBus

class ActionsView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * Holds the last pulse, so a new one is not started while it still runs.
     */
    private var animatorSet: AnimatorSet? = null
    /**
     * Starts at -1, so the first setVisibilityFlag call with any non-negative flag is applied
     * rather than skipped as unchanged.
     */
    private var visibilityFlag = -1

    private val clearButton: RoundCheckView
    private val saveButton: RoundCheckView
    private val addButton: CheckedButton
    private val smartButton: CheckedIconButton
    private val theme: TagTheme = ServiceLocator.get(TagsCore::class.java).theme

    var listener: ActionsListener? = null
    /**
     * Starts at NONE, so an empty-selection update before any other skips restyling and keeps the
     * look from the layout.
     */
    private var mode = ActionMode.NONE
    private val primaryColor: Int
    private val primaryDarkColor: Int

    interface ActionsListener {
        fun onNoSelection()
    }

    enum class ActionMode {
        NONE, COPY, EXTRA
    }

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_actions, this)
        // Each id must exist in the inflated layout, since the non-null assertions throw
        // otherwise.
        clearButton = findViewById<RoundCheckView>(R.id.bottom_clear_tags_button)!!
        saveButton = findViewById<RoundCheckView>(R.id.bottom_save_tags_button)!!
        smartButton = findViewById<CheckedIconButton>(R.id.bottom_smart_button)!!
        addButton = findViewById<CheckedButton>(R.id.bottom_add_tags_button)!!

        val colorTo = Color.parseColor("#fcb230")
        val value = Color.parseColor("#ec476c")
        val background = Color.parseColor("#9a26e6")

        smartButton.setGradientUpdateListener(
            GradientUpdateListener.RadialGradientTransition(
                colorTo,
                value,
                background
            )
        )

        clearButton.setIconResolver(IconResolver.getInstance()).setIcon(theme.crossIcon)
        saveButton.setIconResolver(IconResolver.getInstance()).setIcon(theme.saveIcon)
        addButton.setIconResolver(IconResolver.getInstance()).setIcon(theme.plusIcon)

        clearButton.setChecked(false)
        saveButton.setChecked(false)
        smartButton.setChecked(false)
        addButton.setChecked(false)

        clearButton.setOnClickListener(this)
        saveButton.setOnClickListener(this)
        smartButton.setOnClickListener(this)
        addButton.setOnClickListener(this)
        // Animates the size changes of the remaining buttons over 300 ms when one is shown or
        // hidden, with no start delay for changes caused by a disappearing button.
        val layoutTransition = LayoutTransition()
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        layoutTransition.setDuration(300)
        layoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0)
        this.layoutTransition = layoutTransition

        primaryColor =
                AppCharsets.getInstance().resources.getColor(R.color.primary_action_color)
        primaryDarkColor = AppCharsets.getInstance().resources.getColor(
            R.color.primary_action_dark_color
        )
    }

    /**
     * The add dialog opens with empty fields; saving stores the new tag and leaves the current
     * selection untouched.
     */
    private fun showAddTagDialog() {
        val dialog = CardEditorDialogFragment.newInstance(
            "", "", R.string.card_name, R.string.add_new_hashtag
        )
        dialog.setListener(AddTagListener())
        dialog.showDialog()
    }

    // With all four actions shown the smart button stretches and auto-sizes its text
    private fun updateSmartButtonLayout(flag: Int) {
        // True only when all four bits are set: flag 15 (1|2|4|8) stretches the button, while flag
        // 7 lacks ADD and gives false.
        val advHasNoPlace = flag and (ActionsView.CLEAR or ActionsView.SAVE or ActionsView.COPY or ActionsView.ADD) == ActionsView.CLEAR or ActionsView.SAVE or ActionsView.COPY or ActionsView.ADD
        val params = smartButton.layoutParams as LayoutParams
        if (advHasNoPlace) {
            params.weight = 1f
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(smartButton.textView, 6, 16, 1, TypedValue.COMPLEX_UNIT_SP)
        } else {
            // Default sizing is restored only if the weight was stretched before, so repeated
            // calls with fewer actions change nothing.
            if (params.weight == 1f) {
                params.weight = 0f
                TextViewCompat.setAutoSizeTextTypeWithDefaults(smartButton.textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
                val textSize = resources.getDimension(R.dimen.button_text_size)
                smartButton.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            }
        }
    }

    /**
     * The selection is saved under an empty name; an empty selection only notifies the listener,
     * and only when one is set.
     */
    private fun applySmartTags() {
        val hashtags = AppSettings.getInstance().selectedTags
        if (hashtags.isEmpty()) {
            if (listener != null) {
                listener!!.onNoSelection()
            }
        } else {
            AppSettings.getInstance().saveTags("", hashtags)
            EventBus.getDefault().post(TagsChangedEvent())
        }
    }

    /**
     * The selection is cleared and the counter reset before the smart action runs on what remains.
     */
    fun refreshState() {
        clearTags()
        applySmartTags()
    }

    fun clearTags() {
        AppSettings.getInstance().clearSelection()
        EventBus.getDefault().post(ClearTagsEvent())
        // The counter is updated after the selection is cleared, so the smart button reflects the
        // new count.
        updateCounter()
    }

    /**
     * With 0 or fewer selected tags it shows the select icon and smart label. With 1 to 30, e.g.
     * 12, the copy label is followed by 12 and a pulse starts unless one is still running. Above
     * 30 the button turns red and pulses on every call.
     */
    fun updateCounter() {
        val selection = AppSettings.getInstance().selectedTags.size
        if (selection <= 0) {
            if (mode != ActionMode.NONE) {
                smartButton.setDrawableIcon(R.drawable.ic_select)
                smartButton.setDrawBounds(
                    primaryColor,
                    primaryColor,
                    theme.grayBorderColor,
                    theme.grayItemLightColor,
                    primaryDarkColor
                )
                smartButton.setTextResource(R.string.smart)
            }
            mode = ActionMode.NONE
        } else if (selection <= 30) {
            if (mode != ActionMode.COPY) {
                smartButton.setDrawableIcon(R.drawable.ic_copy)
                smartButton.setDrawBounds(
                    primaryColor,
                    primaryColor,
                    theme.grayBorderColor,
                    theme.grayItemLightColor,
                    primaryDarkColor
                )
            }
            smartButton.setText(resources.getString(android.R.string.copy) + " " + selection)
            if (animatorSet == null || !animatorSet!!.isRunning) {
                animatorSet = createPulseAnimator(smartButton)
                animatorSet!!.start()
            }
            mode = ActionMode.COPY
        } else {
            // More than 30 selected tags are shown in red
            if (mode != ActionMode.EXTRA) {
                smartButton.setDrawableIcon(R.drawable.ic_copy)
                smartButton.setDrawBounds(
                    Color.RED,
                    Color.RED,
                    theme.grayBorderColor,
                    theme.grayItemLightColor,
                    theme.freqRedColor
                )
            }
            smartButton.setText(resources.getString(android.R.string.copy) + " " + selection)
            ViewAnimations.pulse(smartButton)
            mode = ActionMode.EXTRA
        }
    }

    /**
     * Adds the CLEAR bit to the current flag, e.g. 4 becomes 5; if the bit is already set the call
     * changes nothing.
     */
    fun showClearButton() {
        setVisibilityFlag(visibilityFlag or ActionsView.CLEAR)
    }

    private class AddTagListener : CardEditorDialogFragment.EditorListenerAdapter() {
        override fun onSave(package_: String?, item: Any?, name: String?, value: String?) {
            AppSettings.getInstance().addTag(name, value)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.bottom_add_tags_button -> showAddTagDialog()
            R.id.bottom_clear_tags_button -> clearTags()
            R.id.bottom_save_tags_button -> showSaveTagsDialog()
            R.id.bottom_smart_button -> applySmartTags()
        }
    }

    /**
     * Visible only when every bit of action is set in flag: with flag 5, CLEAR (1) and COPY (4)
     * show and SAVE (2) is gone.
     */
    private fun visibilityFor(flag: Int, action: Int): Int {
        return if (flag and action == action) View.VISIBLE else View.GONE
    }

    /**
     * An equal flag returns early, so visibility and smart button sizing are applied only on a
     * change.
     */
    fun setVisibilityFlag(flag: Int) {
        if (visibilityFlag == flag) {
            return
        }
        visibilityFlag = flag
        clearButton.visibility = visibilityFor(flag, ActionsView.CLEAR)
        saveButton.visibility = visibilityFor(flag, ActionsView.SAVE)
        smartButton.visibility = visibilityFor(flag, ActionsView.COPY)
        addButton.visibility = visibilityFor(flag, ActionsView.ADD)
        updateSmartButtonLayout(flag)
    }

    /**
     * Inner class so that saving can call clearTags on this view: the tag is stored, then the
     * selection is cleared and ClearTagsEvent posted.
     */
    private inner class SaveTagsListener : CardEditorDialogFragment.EditorListenerAdapter() {
        override fun onSave(package_: String?, item: Any?, name: String?, value: String?) {
            AppSettings.getInstance().addTag(name, value)
            clearTags()
        }
    }

    /**
     * The save dialog opens with an empty first field and the current tags text from AppSettings
     * in the second.
     */
    private fun showSaveTagsDialog() {
        val dialog = CardEditorDialogFragment.newInstance(
            "", AppSettings.getInstance().tagsText, R.string.card_name, R.string.add_new_hashtag
        )
        dialog.setListener(SaveTagsListener())
        dialog.showDialog()
    }

    /**
     * Scales both axes together from 1 to 1.1 and back over 800 ms, easing in and out.
     */
    private fun createPulseAnimator(view: View): AnimatorSet {
        val animators: MutableList<Animator> = ArrayList()
        var animator = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.1f, 1f)
        animators.add(animator)
        animator = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.1f, 1f)
        animators.add(animator)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animators)
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.duration = 800
        return animatorSet
    }

    /**
     * Bit values for setVisibilityFlag that are combined with or, e.g. COPY or CLEAR = 5.
     */
    companion object {
        const val CLEAR = 1
        const val SAVE = 2
        const val COPY = 4
        const val ADD = 8
    }
}
