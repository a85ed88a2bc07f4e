/*
 * Loading panel that pairs an animated dots indicator with a badge made of animated text and a
 * circular check box. At construction the badge is styled from the shared theme with its hashtag
 * icon and the theme's primary day and accent colors. bind then swaps in a name, an icon and a
 * frequency color while keeping the accent color captured at construction. startLoading and
 * stopLoading only show or hide the dots animation.
 */
package com.welrino.tags_for_promo.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import app.bridge.TagsCore
import app.di.ServiceLocator
import app.tags2.TagTheme
import com.fenlavo.common.view.widget.CircleCheckBox
import com.fenlavo.common.view.widget.dots.DotsTextView
import com.welrino.tags_for_promo.view.widget.h_textview.HTextView
import com.sunraylabs.tags_for_promo.R

class LoadingDataView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val dotsView: DotsTextView
    private val badgeText: HTextView
    private val badgeCheckBox: CircleCheckBox
    private val theme: TagTheme
    /**
     * Captured once from the theme, so every bind call reuses this value.
     */
    private val accentColor: Int


    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.loading_data_layout, this)
        dotsView = findViewById<DotsTextView>(R.id.loading_view)!!
        badgeText = findViewById<HTextView>(R.id.badge_text_view)!!
        badgeCheckBox = findViewById<CircleCheckBox>(R.id.badge_checkbox)!!
        theme = ServiceLocator.get(TagsCore::class.java).theme
        accentColor = theme.accentColor
        badgeCheckBox.setCheckedAnimated(true, true, false)
        val icon = theme.socialHashTagIcon
        badgeCheckBox.setStyleBasic(
            icon, icon, 30f, theme.primaryDayColor, theme.accentColor
        )
    }

    fun bind(name: String, icon: String, frequencyColorRes: Int) {
        // The name is animated in, while the icon and color take effect at once through the new
        // style.
        badgeText.animateText(name)
        badgeCheckBox.setStyleBasic(
            icon, icon, 30f, frequencyColorRes, accentColor
        )
    }

    fun startLoading() {
        dotsView.showAndPlay()
    }

    fun stopLoading() {
        dotsView.hideAndStop()
    }
}
