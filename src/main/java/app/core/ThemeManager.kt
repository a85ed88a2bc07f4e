/*
 * Stores the chosen theme name in a key-value store, applies it to a context as a style resource,
 * then colours the system bars to match. loadWith is the main entry: it resolves the theme through
 * loadTheme, takes bar styles from a callback or a black/white default, and applies them.
 * changeTheme saves a new name and recreates the activity so the next loadWith picks it up. The
 * key properties are open, so a subclass can use its own day and night names.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowInsets
import androidx.annotation.RequiresApi
import androidx.core.view.WindowInsetsControllerCompat
import app.core2.ErrorLogger
import app.core2.KeyValueStore
import app.core2.MainThread
import app.util.ActivityUtils

open class ThemeManager(private val tinyDb: KeyValueStore) {

    companion object {
        private const val scheme = "ThemeColors"
        private const val dayThemeTimer = "DayColorTheme"
        private const val nightThemeTimer = "NightColorTheme"
    }

    open val prefsKey: String = scheme

    open val dayThemeKey: String = dayThemeTimer

    open val nightThemeKey: String = nightThemeTimer

    /**
     * True until the first loadWith finishes. It is passed as the animate flag, so only that first
     * bar update can take the hide-and-show path.
     */
    private var applied: Boolean = true

    @Suppress("MemberVisibilityCanBePrivate")
    open fun getSavedTheme(): String {
        // With no saved value the day key is returned, so a store with nothing saved starts in the
        // day theme.
        return tinyDb.getString(prefsKey, dayThemeKey)
    }

    fun isDarkTheme(): Boolean {
        // Compared ignoring case, so a stored name differing only in letter case still counts as
        // night.
        return getSavedTheme().equals(nightThemeKey, true)
    }

    @Suppress("RedundantVisibilityModifier")
    open fun applyBarStyles(
        context: Context, animate: Boolean,
        statusBarStyle: ThemeStyle.BarStyle, navigationBarStyle: ThemeStyle.BarStyle
    ) {
        // Below API 23, or for a context that is not an Activity, nothing is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context is Activity) {
                val window = context.window
                val decorView = window.decorView
                val sbc = WindowInsetsControllerCompat(window, decorView)
                // Passing light as true asks for dark icons, suited to a light bar colour.
                sbc.setAppearanceLightStatusBars(statusBarStyle.light)
                sbc.setAppearanceLightNavigationBars(navigationBarStyle.light)

                if (window.statusBarColor != statusBarStyle.color) {
                    // On API 33+ the status bars are hidden while recolouring and shown again afterwards
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                        animate
                    ) {
                        decorView.windowInsetsController!!
                            .hide(WindowInsets.Type.statusBars())
                        // Posting defers showing the bars until after the current main-thread
                        // work, which includes the colour assignment below.
                        MainThread.post {
                            showStatusBars(decorView)
                        }
                    }
                    window.statusBarColor = statusBarStyle.color
                }
                if (window.navigationBarColor != navigationBarStyle.color) {
                    window.navigationBarColor = navigationBarStyle.color
                }
            }
        }
    }

    @Suppress("RedundantVisibilityModifier")
    open fun loadTheme(context: Context, themeName: String? = null): String {
        var theme: String
        @Suppress("DEPRECATION")
        try {
            // An explicit themeName wins over the saved one. The name is looked up as a style
            // resource in the app's own package.
            theme = themeName ?: getSavedTheme()
            context.setTheme(
                context.resources.getIdentifier(theme, "style", context.packageName)
            )
        } catch (e: Throwable) {
            // Any thrown error is logged and the day key is returned in place of the requested
            // name.
            ErrorLogger.log(e)
            theme = dayThemeKey
        }
        return theme
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private
    fun showStatusBars(view: View) {
        val wic = view.windowInsetsController
        wic!!.show(WindowInsets.Type.statusBars())
    }

    @Suppress("RedundantVisibilityModifier")
    open fun loadWith(
        context: Context,
        callback: ((String) -> ThemeStyle?)? = null
    ) {
        val themeName = loadTheme(context)
        // With no callback, or a callback returning null, dark themes get black bars with light
        // icons and light themes get white bars with dark icons.
        val themeStyle = callback?.invoke(themeName) ?: run {
            val dark = isDarkTheme()
            val color = if (dark) Color.BLACK else Color.WHITE
            ThemeStyle(
                themeName,
                ThemeStyle.BarStyle(color, !dark),
                ThemeStyle.BarStyle(color, !dark),
                dark
            )
        }

        applyBarStyles(
            context,
            isApplied(),
            themeStyle.statusBarStyle,
            themeStyle.navigationBarStyle
        )
        // Cleared after the first application, so later calls recolour the bars without hiding
        // them.
        setApplied(false)
    }

    open fun saveThemeName(themeName: String) {
        tinyDb.putString(prefsKey, themeName)
    }

    open fun changeTheme(activity: Activity, themeColorName: String) {
        try {
            saveThemeName(themeColorName)

            // The name is already saved, so even if the activity is finished the new theme applies
            // on the next load.
            if (ActivityUtils.isDead(activity)) {
                return
            }

            activity.recreate()
        } catch (e: Throwable) {
            ErrorLogger.log(e)
        }
    }

    @Suppress("RedundantVisibilityModifier")
    open fun recreateWithCurrentTheme(activity: Activity) {
        // Toggles the theme: a saved night name switches to day, and any other saved name switches
        // to night.
        changeTheme(activity,
            if (isDarkTheme()) dayThemeKey else nightThemeKey
        )
    }

    protected open fun isApplied(): Boolean {
        return applied
    }

    protected open fun setApplied(value: Boolean) {
        applied = value
    }
}
