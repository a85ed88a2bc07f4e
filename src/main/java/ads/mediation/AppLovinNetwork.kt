/*
 * Writes AppLovin privacy settings and starts the AppLovin SDK, once configure has enabled the
 * network. Unlike the other networks, isInitialized asks the SDK itself together with the ad
 * type's availability. isInitializing still reads the shared state, so the state 4 set in the
 * completion callback is not what blocks later initialization attempts.
 */
package ads.mediation

import android.content.Context
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.fenlavo.ads.model.AdNetwork as AdType
import java.util.Arrays
import ads.config.ConfigProvider
import app.events.Event
import app.events.EventBus

class AppLovinNetwork(context: Context, configProvider : ConfigProvider) : AdNetwork(context, configProvider) {

    override fun checkCondition(condition: AdNetworkManager.NetworkCondition): Boolean {
        if (!condition.isConfigReady) {
            return false // Configuration is not ready
        }
        return condition.isEligible // Meets all other conditions
    }

    override val isInitialized: Boolean
        get() = adType.isAvailable
                && AppLovinSdk.getInstance(context).isInitialized

    override val adType: AdType
        get() = AdType.APPLOVIN

    fun initializeSdk(testDeviceIds: Array<String>?) {
        if (isInitialized || isInitializing) {
            return
        }
        if (!isEnabled) {
            reportDisabled()
            return
        }

        setState(1)

        // Consent is written only when it is required, as the inverse of isRestricted. The
        // age-restricted flag below is only ever set to true here and is never cleared.
        if (configProvider.isConsentRequired) {
            AppLovinPrivacySettings.setHasUserConsent(!configProvider.isRestricted, context)
        }

        val isUnderAge = configProvider.isUnderAge
        val isChildDirected = configProvider.isChildDirected
        if (isUnderAge || isChildDirected) {
            AppLovinPrivacySettings.setIsAgeRestrictedUser(true, context)
        }

        if (testDeviceIds != null && testDeviceIds.isNotEmpty()) {
            AppLovinSdk.getInstance(context).settings.setTestDeviceAdvertisingIds(Arrays.asList(*testDeviceIds))
        }

        AppLovinSdk.getInstance(context).initializeSdk {
            setState(4)
            EventBus.getInstance().post(Event(adType, 1))
        }
    }
}
