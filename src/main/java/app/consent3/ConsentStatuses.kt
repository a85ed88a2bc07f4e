/*
 * Classifies ConsentStatus values into personalized, unknown and EEA groups, and checkType returns
 * the receiver unchanged.
 */
package app.consent3

fun ConsentStatus.checkType() = this

fun ConsentStatus.isPersonalizedStatus(): Boolean {
    return (this == ConsentStatus.PERSONALIZED) || (this == ConsentStatus.PERSONALIZED_EEA) || (this == ConsentStatus.PERSONALIZED_TEMP)
}

fun ConsentStatus.isUnknownStatus(): Boolean {
    // PERSONALIZED_TEMP is in both this group and the personalized group.
    return (this == ConsentStatus.UNKNOWN) || (this == ConsentStatus.UNKNOWN_EEA) || (this == ConsentStatus.PERSONALIZED_TEMP)
}

fun ConsentStatus.isEeaStatus(): Boolean {
    return (this == ConsentStatus.UNKNOWN_EEA) || (this == ConsentStatus.NON_PERSONALIZED_EEA) || (this == ConsentStatus.PERSONALIZED_EEA)
}
