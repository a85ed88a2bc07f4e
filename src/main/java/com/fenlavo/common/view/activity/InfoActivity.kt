/*
 * Hosts the purchase screen in its own activity. onCreate applies the theme before the base class
 * runs, then inflates the layout, sets up the toolbar, puts a PurchaseFragment in the container
 * and reports RESULT_OK. The theme manager is read from the ServiceLocator when the activity is
 * constructed and is then used by both applyTheme and setupToolbar. Subclasses can override the
 * theme, toolbar and fragment steps.
 */
package com.fenlavo.common.view.activity

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.FragmentManager
import app.ads.BaseActivity
import app.billing3.AppBase
import app.compat.DrawableResolver
import app.di.DrawableIds
import app.di.LayoutIds
import app.di.ServiceLocator
import app.di.ThemeIds
import app.di.ViewIds
import app.ui2.PurchaseFragment

open class InfoActivity : BaseActivity() {
    override fun bindViewModel() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme has to run before any view is inflated, so it comes ahead of super.onCreate and
        // setContentView.
        applyTheme()
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityInfo)
        setupToolbar()
        addFragment()
        // The result is set to OK as soon as the screen is created, whatever the user then does.
        setResult(RESULT_OK)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home button is handled, but true is returned for every item, so any item counts
        // as consumed.
        if (item.itemId == android.R.id.home) onBackPressed()
        return true
    }

    /**
     * Runs on every onCreate, including after recreation, and replaces whatever fragment the
     * container holds with a new PurchaseFragment.
     */
    protected open fun addFragment() {
        val fragment = PurchaseFragment.newInstance()
        val manager: FragmentManager = supportFragmentManager
        val transaction = manager.beginTransaction()
        transaction.replace(ViewIds.fragmentContainer, fragment, null)
        transaction.commit()
    }

    private val themeHelper =
        ServiceLocator.get(AppBase::class.java).themeManager

    protected open fun applyTheme() {
        setTheme(ThemeIds.infoTheme)
        themeHelper.loadWith(this)
    }

    protected open fun setupToolbar() {
        val isDarkTheme = themeHelper.isDarkTheme()
        // The icon and title colour is the opposite of the background: dark theme gives a white
        // icon on black, light theme gives a black icon on white.
        val iconColor = if (isDarkTheme) Color.WHITE else Color.BLACK
        val backgroundColor = if (!isDarkTheme) Color.WHITE else Color.BLACK
        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)!!
        toolbar.setBackgroundColor(backgroundColor)
        toolbar.setTitleTextColor(iconColor)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            val icon = DrawableResolver.getDrawable(this, DrawableIds.backIcon)
            // The tint and the custom up indicator are applied only when the drawable resolves;
            // the up button is enabled either way.
            if (icon != null) {
                DrawableCompat.setTint(icon, iconColor)
                actionBar.setHomeAsUpIndicator(icon)
            }
        }
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    companion object
}
