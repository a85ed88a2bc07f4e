package ads.config

/**
 * What the ad networks read of the user's consent and age when they are configured and started.
 */
interface ConfigProvider {
    val isConfigReady: Boolean
    val isAdsAllowed: Boolean
    val isRestricted: Boolean
    val personalized: Boolean
    val isConsentRequired: Boolean
    val isUnderAge: Boolean
    val isChildDirected: Boolean
    val ageLimit: Int
    val ageRating: Int
}
