/*
 * Records a purchase as product id, purchase time in milliseconds and length in days, stored in
 * JSON under keys 1 to 3, and derives the days left. EntitlementBuilder returns one only when the
 * id is non-empty, the time is positive and the token parses through ErrorCode with a days value,
 * else null.
 */
package app.billing2

import app.core2.ErrorCode
import app.json.JsonModel
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class Entitlement2() : JsonModel() {

    lateinit var productId: String
    private var purchaseTime: Long = -1L
    private var durationDays: Int = -1

    constructor(productId: String, purchaseTime: Long, durationDays: Int) : this() {
        this.productId = productId
        this.purchaseTime = purchaseTime
        this.durationDays = durationDays
    }

    /**
     * A missing key 1 throws, while a missing time or duration becomes -1.
     */
    override fun populate(json: JSONObject) {
        productId = json.getString("1")
        purchaseTime = json.optLong("2", -1)
        durationDays = json.optInt("3", -1)
    }

    override fun toJsonObject(): JSONObject {
        val json = JSONObject()
        json.put("1", productId)
        json.put("2", purchaseTime)
        json.put("3", durationDays)
        return json
    }

    companion object EntitlementCompanion {

    }

    /**
     * Gives -1 when time or duration is negative, 0 once expired, else whole days left plus one,
     * capped at duration. Example: 30 days bought 10.5 days ago leaves 19.5, toDays truncates to
     * 19, and adding one gives 20.
     */
    val remainingDays: Int
        get() {
            val duration = durationDays.toLong()
            val acknowledgeTime = purchaseTime
            return if (duration >= 0 && acknowledgeTime >= 0) {
                val expirationTime = (acknowledgeTime + TimeUnit.DAYS.toMillis(duration) -
                        System.currentTimeMillis())
                if (expirationTime > 0)
                    TimeUnit.MILLISECONDS.toDays(expirationTime).toInt().plus(1).let {
                        if (it > duration) duration.toInt() else it
                    }
                else
                    0
            } else
                -1
        }
    class EntitlementBuilder(val productId: String, private val purchaseTime: Long?) {
        private var token: String? = null
        fun withToken(token: String?) = also {
            this.token = token
        }
        fun build() : Entitlement2? {
            var purchase: Entitlement2? = null
            if (productId.isNotEmpty() && purchaseTime != null && purchaseTime > 0 &&
                !token.isNullOrEmpty()) {
                ErrorCode.parse(token)?.days?.let {
                    purchase = Entitlement2(productId, purchaseTime, it)
                }
            }
            return purchase
        }
    }
}
