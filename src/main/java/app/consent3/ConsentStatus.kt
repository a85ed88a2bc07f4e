package app.consent3

/**
 * The user's ad consent. Stored and passed in bundles by ordinal, so new entries go at the end.
 */
enum class ConsentStatus {
    UNKNOWN,
    UNKNOWN_EEA,
    PERSONALIZED,
    PERSONALIZED_EEA,
    PERSONALIZED_TEMP,
    NON_PERSONALIZED_EEA
}
