/*
 * Shows the tops screen, where three check buttons choose which tops levels the card list
 * includes, and the action bar and list padding follow the user's plan and the layout bounds. All
 * three buttons share one listener. It either forwards the choice to TopsViewModel.setTops as a
 * bit value (1, 2 or 4) or, when the level is locked, unchecks the button and asks the host for
 * the pay wall. Initial check states are read from the view model after the listener is attached.
 * Layout bounds arrive through observeDimens, which also triggers a data refresh.
 */
package com.welrino.tags_for_promo.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.bridge.AppSettings
import app.bridge.TagsCore
import app.catalog.TopsViewModel
import app.di.ServiceLocator
import app.events.FeatureEvent
import app.layout.Dimens
import butterknife.BindView
import com.fenlavo.common.view.viewmodel.AdViewModel
import com.fenlavo.view.widget.shaper.ShaperFrameLayout
import com.welrino.tags_for_promo.view.widget.ActionsView
import com.welrino.tags_for_promo.view.widget.RectCheckView
import com.sunraylabs.tags_for_promo.R
import org.greenrobot.eventbus.EventBus

class TopsFragment : CardsFragment<TopsViewModel>() {

    @BindView(R.id.tops_text_view)
    lateinit var topsTextView: TextView
    @BindView(R.id.tops_buttons_layout)
    lateinit var topsButtonsLayout: View


    @BindView(R.id.tops_1_button)
    lateinit var topButton: RectCheckView
    @BindView(R.id.tops_2_button)
    lateinit var sometimesButton: RectCheckView
    @BindView(R.id.tops_3_button)
    lateinit var rarelyButton: RectCheckView

    override fun createViewModel(): TopsViewModel {
        return ViewModelProvider(this).get(TopsViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_tops, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One listener serves all three buttons, and the pressed button is told apart by its view
        // id.
        val buttonListener = object : ShaperFrameLayout.CheckedChangeAdapter() {
            override fun onCheckedChanged(checkedContainer: ShaperFrameLayout, checked: Boolean) {
                val activity = requireActivity()

                // The ad view model is scoped to the activity, so this fragment shares it with
                // others in the same activity.
                val viewModel = ViewModelProvider(activity).get(AdViewModel::class.java)
                // Locked tops are unchecked again and the pay wall is shown
                when (checkedContainer.id) {
                    R.id.tops_1_button -> {
                        // The first level is never locked: an available ad only posts a
                        // FeatureEvent before the choice is stored.
                        if (viewModel.hasAd("iForward")) {
                            EventBus.getDefault().post(FeatureEvent("iForward"))
                        }
                        this@TopsFragment.viewModel.setTops(1, checked)
                    }
                    R.id.tops_2_button -> {
                        // The second level opens when the billing client reports feature 4 as
                        // supported, otherwise when an ad is available; with neither the choice is
                        // not stored.
                        if (ServiceLocator.get(TagsCore::class.java).billingClient().isFeatureSupported(4)) {
                            this@TopsFragment.viewModel.setTops(2, checked)
                        } else if (viewModel.hasAd("iForward")) {
                            EventBus.getDefault().post(FeatureEvent("iForward"))
                            this@TopsFragment.viewModel.setTops(2, checked)
                        } else {
                            // The check is undone even when no active host is found to show the
                            // pay wall.
                            checkedContainer.setChecked(false)
                            host?.showPayWall(true)
                        }
                    }
                    R.id.tops_3_button -> {
                        if (ServiceLocator.get(TagsCore::class.java).billingClient().isFeatureSupported(4)) {
                            // The third button maps to value 4, so the levels form the bits 1, 2
                            // and 4; unlike the second level it has no ad fallback.
                            this@TopsFragment.viewModel.setTops(4, checked)
                        } else {
                            checkedContainer.setChecked(false)
                            host?.showPayWall(true)
                        }
                    }
                }
            }
        }
        topButton.setOnCheckedChangeListener(buttonListener)
        sometimesButton.setOnCheckedChangeListener(buttonListener)
        rarelyButton.setOnCheckedChangeListener(buttonListener)

        // Buttons take their state from the same bit values the listener writes.
        topButton.setChecked(viewModel.isTopEnabled(1))
        sometimesButton.setChecked(viewModel.isTopEnabled(2))
        rarelyButton.setChecked(viewModel.isTopEnabled(4))
        ServiceLocator.get(TagsCore::class.java).adsConfig.logEvent("lite_Tops", "")
    }

    override fun onDimens(dimens: Dimens) {
        val view = view
        // The block runs later on the UI thread, after the pending layout pass, so the header and
        // view heights read here are measured values.
        view?.post {
            val size = dimens.get("bottomView")
            val offset = topsTextView.height + topsButtonsLayout.height
            val topSize = dimens.get("topView") + offset
            val listTop = dimens.get("topListPadding")
            recyclerView.setPadding(0, listTop, 0, size)
            // Center the progress view in the space left between the header and the bottom bar
            val freeSpace = view.height - topSize - size
            val layoutParams = progressView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = (freeSpace - layoutParams.height) / 2
            progressView.requestLayout()
        }
    }

    /**
     * Premium gives copy, clear and save (4|1|2 = 7) and lite gives copy and clear (5). Otherwise
     * copy appears only when the view model holds at least one card, and an empty or not yet
     * loaded list gives 0, which hides every button.
     */
    override fun computeActionsFlag(): Int {
        return if (AppSettings.getInstance().isPremium) {
            ActionsView.COPY or ActionsView.CLEAR or ActionsView.SAVE
        } else if (AppSettings.getInstance().isLite) {
            ActionsView.COPY or ActionsView.CLEAR
        } else {
            val cards = viewModel.cards.value
            val empty = cards == null || cards.isEmpty()
            if (empty) 0 else ActionsView.COPY
        }
    }

    /**
     * Data are refreshed each time observation is set up, after the base class has registered the
     * observer.
     */
    override fun observeDimens() {
        super.observeDimens()
        viewModel.onDataRefresh()
    }

}
