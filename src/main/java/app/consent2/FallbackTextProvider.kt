/*
 * Text provider whose links come from the app settings. The privacy policy and terms URLs use the
 * stored values unless they are null or empty, and otherwise call the open default methods, which
 * subclasses can override.
 */
package app.consent2

import app.consent3.ConsentInfoBase
import app.core2.AppCharsets
import app.di.AppStrings
import app.di.ServiceLocator

open class FallbackTextProvider : ConsentInfoBase() {
    override val title: String
        get() = AppCharsets.getInstance().context.getString(AppStrings.consent_title)

    override val privacyPolicyUrl: String
        get() = ServiceLocator.getApp().settings.privacyPolicy.takeUnless { it.isNullOrEmpty() }
            ?: defaultPrivacyPolicyUrl()

    override val termsUrl: String
        get() = ServiceLocator.getApp().settings.tos.takeUnless { it.isNullOrEmpty() }
            ?: defaultTermsUrl()

    open fun defaultPrivacyPolicyUrl(): String {
        throw NullPointerException()
    }

    open fun defaultTermsUrl(): String {
        throw NullPointerException()
    }
}
