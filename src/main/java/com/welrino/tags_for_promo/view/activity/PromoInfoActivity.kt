/*
 * Shows the info screen in the promo theme, with a toolbar coloured from the core's current theme.
 */
package com.welrino.tags_for_promo.view.activity

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.drawable.DrawableCompat
import app.bridge.CoreAccess
import app.bridge.TagsCore
import com.fenlavo.common.view.activity.InfoActivity
import com.sunraylabs.tags_for_promo.R
import app.di.ServiceLocator
import app.compat.DrawableResolver
import app.tags2.TagTheme

class PromoInfoActivity : InfoActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The promo theme is applied before super.onCreate builds the screen.
        ServiceLocator.getCore(TagsCore::class.java).themeManager.loadPromoTheme(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * The toolbar background takes the theme's default text color, while the title and back arrow
     * take its menu icon color.
     */
    override fun setupToolbar() {
        val theme: TagTheme = CoreAccess.getCore().theme
        val iconColor = theme.menuIconColor
        val textColor = theme.defaultTextColor
        // The !! throws if no info_toolbar view is found.
        val toolbar: Toolbar = findViewById<Toolbar>(R.id.info_toolbar)!!
        toolbar.setBackgroundColor(textColor)
        toolbar.setTitleTextColor(iconColor)
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        if (actionBar != null) {
            // The tinted arrow replaces the default only when both the action bar and the drawable
            // exist.
            val icon = DrawableResolver.getDrawable(this, R.drawable.ic_arrow_back)
            if (icon != null) {
                DrawableCompat.setTint(icon, iconColor)
                actionBar.setHomeAsUpIndicator(icon)
            }
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

}
