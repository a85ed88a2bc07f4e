/*
 * Describes one ad placement: identity, SKU and theme are fixed at construction, while text slots,
 * dismissed and attempts stay mutable. Derived checks read the current text and flags.
 */
package app.billing2

import android.text.TextUtils

class AdPlacement(
    val type: Int,
    val placementId: String,
    val sku: String,
    val theme: ColorScheme?,
    val priority: Int?
) {
    var title: CharSequence? = null
    var subtitle: CharSequence? = null
    var body: CharSequence? = null
    var footer: CharSequence? = null
    var label: CharSequence? = null
    var dismissed = false

    /**
     * Body and label are not checked, and null and empty both count as missing.
     */
    val hasNoText
        get() = TextUtils.isEmpty(title) && TextUtils.isEmpty(subtitle) &&
                TextUtils.isEmpty(footer)

    val shouldShowLabel
        get() = !TextUtils.isEmpty(label) && !dismissed

    /**
     * Accepts only types 1 through 6.
     */
    val isValidType
        get() = type == 6 || type == 5 ||
                type == 4 || type == 3 || type == 2 ||
                type == 1

    var attempts = 0
}
