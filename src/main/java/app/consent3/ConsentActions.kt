/*
 * Adds mutating operations to ConsentState: per-id consent lookup and update, a reset to the unset
 * state, and a merge that copies another state. Throughout, -1 in age and version means "not set",
 * which hasAge and reset rely on.
 */
package app.consent3

import app.json.Mergeable

interface ConsentActions : ConsentState, Mergeable<ConsentState?> {
    override var isTermsOfUseAccepted: Boolean
    override var consentStatus: ConsentStatus
    override var consents: MutableMap<Int, Boolean>
    override var age: Int
    override var version: Int

    fun hasAge(): Boolean = age != -1

    // A few fixed ids are derived from the stored state; all others are looked up in the consents map.
    fun isConsentGranted(id: Int): Boolean {
        return when (id) {
            // Id 4 needs both a stored age and accepted terms. An age of -1 with accepted terms
            // still gives false.
            4 -> if (hasAge()) {
                isTermsOfUseAccepted
            } else {
                false
            }

            9 -> isTermsOfUseAccepted

            // PERSONALIZED_TEMP counts as unknown here, so these ids are denied under that status.
            7, 8, 11 -> !consentStatus.isUnknownStatus()

            10 -> hasAge()
            else -> consents[id] ?: false
        }
    }

    /**
     * Returns every field to the unset values that hasAge and isAgeValid treat as missing.
     */
    fun reset() {
        version = -1
        age = -1
        isTermsOfUseAccepted = false
        setUnknownStatus()
        consents = mutableMapOf()
    }

    fun setUnknownStatus() {
        consentStatus = ConsentStatus.UNKNOWN
    }

    fun setConsent(id: Int, value: Boolean) {
        consents[id] = value
    }

    /**
     * A null argument leaves this state untouched. Otherwise all five fields are overwritten, with
     * no per-field merging.
     */
    override fun mergeWith(other: ConsentState?) {
        if (other == null) {
            return
        }
        version = other.version
        age = other.age
        isTermsOfUseAccepted = other.isTermsOfUseAccepted
        consentStatus = other.consentStatus
        consents = other.consents
    }
}
