/*
 * Pairs an AdNetwork with a numeric code and an optional message. toString prints all three, and
 * createLongDelayError builds the fixed code -4 for the long-delay skip case.
 */
package com.fenlavo.ads.model

class AdsError(private val type: AdNetwork, val code: Int, val message: String?) {

    override fun toString(): String {
        return "AdsError{" +
                "type=" + type +
                ", code=" + code +
                ", message='" + message + '\'' +
                '}'
    }

    companion object {
        fun createLongDelayError(type: AdNetwork, format: String): AdsError {
            return AdsError(
                type,
                -4,
                "Very long delay, skip " + type.name + " " + format
            )
        }
    }
}
