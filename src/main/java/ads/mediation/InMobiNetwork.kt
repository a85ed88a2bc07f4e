/*
 * Enables the InMobi network only when the config is ready and the shared eligibility holds. It
 * has no SDK setup, so only the inherited state and enabled flag apply.
 */
package ads.mediation

import android.content.Context
import com.fenlavo.ads.model.AdNetwork as AdType
import ads.config.ConfigProvider

class InMobiNetwork(context: Context, configProvider: ConfigProvider) : AdNetwork(context, configProvider) {

    override val adType: AdType
        get() = AdType.INMOBI

    override fun checkCondition(condition: AdNetworkManager.NetworkCondition): Boolean {
        if (!condition.isConfigReady) {
            return false // Configuration is not ready
        }
        return condition.isEligible // Meets all other conditions
    }
}
