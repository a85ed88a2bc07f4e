/*
 * Exercises the consent rules of ConsentActions through an implementation that only stores fields.
 * Page 9 follows the terms flag, page 10 is granted once an age is added, and page 4 needs both.
 * Pages 7, 8 and 11 follow a settled consent status, which the unknown statuses and
 * PERSONALIZED_TEMP are not. Other page numbers follow their own entry in the consents map. reset
 * clears all of this, and mergeWith copies another state's fields and does nothing with null.
 */
package app.consent3

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ConsentActionsTest {
    /** The stored fields alone; every rule under test is ConsentActions' own. */
    private class State : ConsentActions {
        override var isTermsOfUseAccepted = false
        override var consentStatus = ConsentStatus.UNKNOWN
        override var consents: MutableMap<Int, Boolean> = HashMap()
        override var age = -1
        /**
         * Both start at -1, and the third test expects reset to bring version back to -1.
         */
        override var version = -1
    }

    @Test
    fun ageAndTermsGrantTheirPagesAndTogetherTheAgePage() {
        val state = State()
        assertFalse(state.isConsentGranted(4))
        state.isTermsOfUseAccepted = true
        assertTrue(state.isConsentGranted(9))
        // Terms alone grant page 9, but page 4 still waits for an age.
        assertFalse(state.isConsentGranted(4))
        state.age = 13
        assertTrue(state.isConsentGranted(10))
        // Setting the age grants page 10 and completes page 4, which needs terms and age together.
        assertTrue(state.isConsentGranted(4))
        // 13 is under 16, so the consent form tags the user as under the age of consent.
        assertTrue(state.isAgeValid)
        state.age = 30
        // 30 is past that bound, so the under-age flag clears.
        assertFalse(state.isAgeValid)
    }

    @Test
    fun aKnownStatusGrantsTheConsentPagesButTheTemporaryOneDoesNot() {
        val state = State()
        for (status in listOf(ConsentStatus.UNKNOWN, ConsentStatus.UNKNOWN_EEA, ConsentStatus.PERSONALIZED_TEMP)) {
            state.consentStatus = status
            // The status name is the assertion message, so a failure shows which unsettled status
            // granted a page.
            assertFalse(status.name, state.isConsentGranted(7) || state.isConsentGranted(11))
        }
        state.consentStatus = ConsentStatus.NON_PERSONALIZED_EEA
        assertTrue(state.isConsentGranted(7) && state.isConsentGranted(8) && state.isConsentGranted(11))
        assertTrue(state.isEea)
        assertFalse(state.isPersonalized)
        state.consentStatus = ConsentStatus.PERSONALIZED
        // PERSONALIZED sets the personalized flag without the EEA one, the reverse of
        // NON_PERSONALIZED_EEA.
        assertTrue(state.isPersonalized && !state.isEea)
    }

    @Test
    fun otherPagesAreGrantedByTheirOwnEntryAndResetForgetsAll() {
        val state = State()
        assertFalse(state.isConsentGranted(2))
        state.setConsent(2, true)
        // An explicit false entry leaves its page refused, the same as having no entry.
        state.setConsent(6, false)
        assertTrue(state.isConsentGranted(2))
        assertFalse(state.isConsentGranted(6))
        state.age = 20
        state.version = 1
        state.consentStatus = ConsentStatus.PERSONALIZED
        // After reset the version is back to -1. Neither the map entry for page 2 nor the status
        // grant for page 7 survives.
        state.reset()
        assertEquals(-1, state.version)
        assertFalse(state.hasAge() || state.isConsentGranted(2) || state.isConsentGranted(7))
    }

    @Test
    fun mergeTakesTheOtherStateAndIgnoresNull() {
        val state = State()
        val other = State().apply { age = 18; isTermsOfUseAccepted = true; consentStatus = ConsentStatus.PERSONALIZED_EEA }
        // A null argument leaves every field as it was, so the age stays -1.
        state.mergeWith(null)
        assertEquals(-1, state.age)
        state.mergeWith(other)
        assertEquals(18, state.age)
        // Age, terms and status are copied together, so page 4 (age and terms) and page 7 (status)
        // are both granted afterwards.
        assertTrue(state.isConsentGranted(4) && state.isConsentGranted(7))
    }
}
