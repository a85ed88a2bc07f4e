/*
 * Read-only integer settings for age bounds, versions and a flag, where termsVersion and gdprFlag
 * may be null.
 */
package app.config3

interface ConsentConfig {
    val minAge: Int
    val maxAge: Int
    val termsVersion: Int?
    val consentVersion: Int
    val ageLimit: Int
    val gdprFlag: Int?
}
