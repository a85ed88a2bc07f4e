/*
 * Enables the Yandex network only when the config is ready, the condition's isChildDirected flag
 * is true and the shared eligibility holds; it then starts the Yandex SDK with a consent flag.
 * createAdRequest builds a plain request with no extras.
 */
package ads.mediation

import android.content.Context
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.MobileAds
import com.fenlavo.ads.model.AdNetwork as AdType
import ads.config.ConfigProvider

class YandexNetwork(context: Context, provider: ConfigProvider) : AdNetwork(context, provider) {

    override val adType: AdType
        get() = AdType.YANDEX

    override fun checkCondition(condition: AdNetworkManager.NetworkCondition): Boolean {
        if (!condition.isConfigReady) {
            return false // Configuration is not ready
        }
        if (!condition.isChildDirected) {
            return false
        }
        // Meets all other conditions
        return condition.isEligible
    }

    fun createAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    fun initializeSdk() {
        if (isInitialized || isInitializing) {
            return
        }
        if (!isEnabled) {
            reportDisabled()
            return
        }

        setState(1)

        // Consent is granted exactly when the config is not restricted, and it is set before
        // initialize is called.
        MobileAds.setUserConsent(!configProvider.isRestricted)
        MobileAds.initialize(context, YandexInitializationListener(this))
    }
}
