/*
 * Consent type whose provider name comes from app settings, falling back to "UMP" when it is unset
 * or empty.
 */
package app.consent2

import app.consent3.ConsentType
import app.di.ServiceLocator

open class UmpSettings : ConsentType() {
    override fun providerName(): String {
        return ServiceLocator.getApp().settings.consent
            .takeUnless { it.isNullOrEmpty() } ?: "UMP"
    }
}
