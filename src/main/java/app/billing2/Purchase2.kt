/*
 * Describes a purchasable item by id, type string and SKU array. isInApp and isSubscription
 * compare type with inapp or subs ignoring case, so a null type makes both false.
 */
package app.billing2

interface Purchase2 {

    enum class Plan(val key: String) {
        NONE("none"), AD_FREE("aF"), AD_FREE_MONTHLY("a1m"), AD_FREE_ANNUAL("a1y"),
        BASIC_LIFETIME("bLf"), BASIC_MONTHLY("b1m"), BASIC_ANNUAL("b1y"),
        PREMIUM_LIFETIME("pLf"), PREMIUM_MONTHLY("p1m"), PREMIUM_ANNUAL("p1y"),
        DONATE_1("d1"), DONATE_2("d2"), DONATE_3("d3"),
    }

    val isInApp: Boolean
        get() = type.equals("inapp", true)

    val skus: Array<String>?
    val isSubscription: Boolean
        get() = type.equals("subs", true)
    val group: ColorScheme?

    val id: String?

    val type: String?
    val isEnabled: Boolean
    /**
     * Null when skus is null or empty.
     */
    val firstSku: String?
        get() = skus?.firstOrNull()
}
