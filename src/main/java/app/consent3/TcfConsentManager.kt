/*
 * Decides from stored IAB TCF strings whether a vendor may be treated as consented. hasTcfConsent
 * reads the purpose and vendor bit strings from the key-value store. It requires consent bits for
 * purposes 1, 3 and 4, and either consent or legitimate interest for purposes 2, 7, 9 and 10, in
 * each case matched with the vendor's own bit. Any exception during this check yields false.
 */
package app.consent3

import app.core2.AppCharsets
import app.core2.KeyValueStore

class TcfConsentManager {

    private val tinyDb: KeyValueStore = AppCharsets.getInstance().preferences

    // TCF strings hold one '0'/'1' character per 1-based index.
    private fun isConsentBitSet(consentString: String?, bitIndex: Int): Boolean {
        // Out-of-range indexes and null strings count as unset. For "1011", index 3 reads '1' and
        // gives true, while index 5 exceeds the length and gives false.
        return consentString != null && consentString.length >= bitIndex && consentString[bitIndex - 1] == '1'
    }

    private fun allBitsSet(bitIndexes: List<Int>, consentString: String?, initialValue: Boolean): Boolean {
        // The two negations reduce to "all bits set AND initialValue". With bits 1, 3 and 4 all
        // '1' but initialValue false, the result is false.
        return bitIndexes.all { isConsentBitSet(consentString, it) }
            .let { !it || !initialValue }
            .let { !it }
    }

    private fun checkVendorConsent(
        vendorIndexes: List<Int>,
        purposeConsents: String?,
        purposeLegitimateInterests: String?,
        vendorConsent: Boolean,
        vendorLegitimateInterest: Boolean
    ): Boolean {
        // Each purpose passes through either route: its legitimate-interest bit with the vendor's
        // legitimate-interest bit, or its consent bit with the vendor's consent bit.
        return vendorIndexes.all {
            isConsentBitSet(purposeLegitimateInterests, it) && vendorLegitimateInterest
                    || isConsentBitSet(purposeConsents, it) && vendorConsent
        }
    }

    fun hasTcfConsent(vendorId: Int): Boolean {
        return runCatching {
            // Missing keys default to "", which makes every bit check false, so the result is
            // false.
            val purposeConsents = tinyDb.getString("IABTCF_PurposeConsents", "")
            val vendorConsents = tinyDb.getString("IABTCF_VendorConsents", "")
            val vendorLegitimateInterests = tinyDb.getString("IABTCF_VendorLegitimateInterests", "")
            val purposeLegitimateInterests = tinyDb.getString("IABTCF_PurposeLegitimateInterests", "")

            val vendorConsent = isConsentBitSet(vendorConsents, vendorId)
            val vendorLegitimateInterest = isConsentBitSet(vendorLegitimateInterests, vendorId)

            // Purposes 1, 3 and 4 accept consent only. Purposes 2, 7, 9 and 10 also accept
            // legitimate interest.
            val purposesOnlyConsentIndex = listOf(1, 3, 4)
            val purposesLegitimateInterestIndex = listOf(2, 7, 9, 10)

            return@runCatching allBitsSet(
                purposesOnlyConsentIndex,
                purposeConsents,
                vendorConsent
            ) && checkVendorConsent(
                purposesLegitimateInterestIndex,
                purposeConsents,
                purposeLegitimateInterests,
                vendorConsent,
                vendorLegitimateInterest
            )
        }.getOrElse {
            false
        }
    }

    fun clearTcString() {
        // Only the TC string is removed, and the other IABTCF_ keys read above stay stored.
        tinyDb.remove("IABTCF_TCString")
    }
}
