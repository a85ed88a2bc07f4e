/*
 * ThemeManager variant with its own day and night names, whose bar colours come from a TagTheme
 * instead of the black/white default.
 */
package app.promo

import android.content.Context
import app.core.ThemeManager
import app.core.ThemeStyle
import app.core2.KeyValueStore
import app.tags2.TagTheme

class PromoThemeManager(private val icon: TagTheme, tinyDb: KeyValueStore) : ThemeManager(tinyDb) {

    override val dayThemeKey = "DayColorTheme.Promo"
    override val nightThemeKey = "NightColorTheme.Promo"

    fun loadPromoTheme(context: Context) {
        // Unrecognised names fall back to the day theme. The status bar takes the default text
        // colour and the navigation bar the primary colour; both get dark icons unless night mode
        // is on.
        loadWith(context, { themeName ->
            when (themeName) {
                dayThemeKey -> icon.applyDayTheme()
                nightThemeKey -> icon.applyNightTheme()
                else -> icon.applyDayTheme()
            }
            ThemeStyle(
                themeName,
                ThemeStyle.BarStyle(icon.defaultTextColor, !icon.nightMode),
                ThemeStyle.BarStyle(icon.primaryColor, !icon.nightMode)
            )
        })
    }
}
