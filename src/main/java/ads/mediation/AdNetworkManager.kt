/*
 * Owns one instance of each of the four mediation networks, all sharing the same context and
 * ConfigProvider. initialize reads the config and AdChecker once and wraps those values in one
 * NetworkCondition per network. It then passes each condition to that network's configure, which
 * fixes its enabled flag. It starts no SDK itself, and isInitialized only records that this pass
 * has run.
 */
package ads.mediation

import android.content.Context
import com.fenlavo.ads.model.AdNetwork as AdType
import com.fenlavo.ads.model.AdsErrorListener
import app.ads.AdChecker
import ads.config.ConfigProvider

class AdNetworkManager(context: Context, private val adChecker: AdChecker,
                       private val configProvider: ConfigProvider) {

    val admobNetwork: AdMobNetwork = AdMobNetwork(context, configProvider)

    val yandexNetwork: YandexNetwork = YandexNetwork(context, configProvider)

    val inMobiNetwork: InMobiNetwork = InMobiNetwork(context, configProvider)

    val appLovinNetwork: AppLovinNetwork = AppLovinNetwork(context, configProvider)

    private var initialized = false

    val isInitialized: Boolean
        get() = initialized

    /**
     * The class is inner so that the secondary constructor can ask the outer AdChecker whether the
     * ad type is enabled. For example, a type that is available and checked but restricted gets
     * isEligible false, so that network's initializeSdk later reports error -5.
     */
    inner class NetworkCondition(internal val isConfigReady: Boolean,
                                 internal val isChildDirected: Boolean,
                                 private val isRestricted: Boolean,
                                 private val isAvailable: Boolean,
                                 private val adChecked: Boolean) {

        constructor(isConfigReady: Boolean,
                    isChildDirected: Boolean,
                    isRestricted: Boolean,
                    adType: AdType) : this(isConfigReady, isChildDirected, isRestricted, adType.isAvailable, adChecker.isEnabled(adType))

        internal val isEligible: Boolean
            get() = isAvailable && adChecked && !isRestricted
    }

    fun initialize(listener: AdsErrorListener?): AdNetworkManager {
        initialized = configureNetworks(listener)
        return this
    }

    private fun configureNetworks(listener: AdsErrorListener?): Boolean {
        val isConfigReady = configProvider.isConfigReady
        // isChildDirected is filled from isAdsAllowed, and YandexNetwork refuses to enable when it
        // is false.
        val isChildDirected = configProvider.isAdsAllowed
        val isRestricted = adChecker.isRestricted()

        val admobCondition = NetworkCondition(isConfigReady, isChildDirected, isRestricted, admobNetwork.adType)

        val yandexCondition = NetworkCondition(isConfigReady, isChildDirected, isRestricted, yandexNetwork.adType)

        val inMobiCondition = NetworkCondition(isConfigReady, isChildDirected, isRestricted, inMobiNetwork.adType)
        val appLovinCondition = NetworkCondition(isConfigReady, isChildDirected, isRestricted, appLovinNetwork.adType)

        admobNetwork.configure(admobCondition, listener)
        yandexNetwork.configure(yandexCondition, listener)
        inMobiNetwork.configure(inMobiCondition, listener)
        appLovinNetwork.configure(appLovinCondition, listener)

        // No path returns false, so initialize always marks the manager initialized.
        return true
    }
}
