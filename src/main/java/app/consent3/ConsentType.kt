package app.consent3

/**
 * Which consent provider the onboarding uses, and the debug settings for it. No provider by
 * default, so the consent page completes without a form.
 */
open class ConsentType {
    open fun providerName(): String? = null

    /** Debug geography for the consent request; 0 applies none. */
    open val debugGeography: Int
        get() = 0

    open val testDeviceId: String?
        get() = null
}
