package app.billing2

import org.json.JSONException
import org.json.JSONObject

/**
 * A purchase as the store reports it: its type ("inapp" or "subs"), the purchase JSON and its
 * signature. purchaseState 0 (the store's "purchased") counts as purchased; 4 is pending.
 */
class Entitlement @Throws(JSONException::class) constructor(
    val itemType: String?,
    val originalJson: String,
    val signature: String?,
    val packageName: String?
) {
    private val json = JSONObject(originalJson)

    val sku: String = json.optString("productId")
    val purchaseTime: Long = json.optLong("purchaseTime")
    val purchaseToken: String = json.optString("purchaseToken", json.optString("token"))
    val isAcknowledged: Boolean = json.optBoolean("acknowledged", false)
    val isPurchased: Boolean
        get() = json.optInt("purchaseState", 0) == 0 && purchaseToken.isNotEmpty()
}
