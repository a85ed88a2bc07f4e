/*
 * Holds a theme key, a dark flag and, for each of the status and navigation bars, a colour and a
 * light flag.
 */
package app.core

class ThemeStyle(
    private val themeKey: String,
    val statusBarStyle: BarStyle,
    val navigationBarStyle: BarStyle,
    private val dark: Boolean = false
) {

    class BarStyle(
        val color: Int,
        val light: Boolean
    )
}
