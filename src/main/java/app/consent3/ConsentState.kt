/*
 * Read-only view of consent state, whose EEA and personalized flags are derived from
 * consentStatus.
 */
package app.consent3

import app.json.Mergeable

interface ConsentState : Mergeable<ConsentState?> {

    val version: Int
    val age: Int
    /**
     * True only for 0 through 15, so the unset age -1 is invalid.
     */
    val isAgeValid: Boolean
        get() = age >= 0 && age < 16

    val isTermsOfUseAccepted: Boolean

    val consentStatus: ConsentStatus
    val isEea: Boolean
        get() = consentStatus.isEeaStatus()
    val isPersonalized: Boolean
        get() = consentStatus.isPersonalizedStatus()

    val consents: MutableMap<Int, Boolean>
}
