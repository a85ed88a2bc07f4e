/*
 * Builds display text for a consent screen. description picks a string resource, then swaps its
 * placeholders for HTML links or plain labels, and policyItems loads a string array from
 * resources.
 */
package app.consent3

import app.consent2.ConsentManager
import app.consent2.R
import app.consent2.StringIds
import app.core2.AppCharsets

abstract class ConsentInfoBase {

    abstract val title: String
    open val termsUrl: String?
        get() = null
    open val privacyPolicyUrl: String?
        get() = null



    open val description: String
        get() {
            var pp = privacyPolicyUrl
            var tos = termsUrl

            // Only a non-empty terms URL selects the template that also mentions the terms.
            val resId = when {
                !tos.isNullOrEmpty() -> StringIds.policyTextWithTerms
                else -> StringIds.policyText
            }

            val context = AppCharsets.getInstance().context

            val text = context.getString(resId)
            val p = context.getString(StringIds.privacyPolicy)
            val t = context.getString(StringIds.termsOfUse)

            pp = if (pp.isNullOrEmpty()) p else "<a href=\"$pp\">${p}</a>"
            tos = if (tos.isNullOrEmpty()) t else "<a href=\"$tos\">${t}</a>"

            return text.replace("pp_value", pp).replace("tos_value", tos)
        }

    open val policyItems: List<String>
        get() {
            val context = ConsentManager.context
            // With no context, an empty list is returned instead of reading resources.
            return if (context != null) {
                listOf(*context.resources.getStringArray(R.array.pp_array))
            } else {
                emptyList()
            }
        }
}
