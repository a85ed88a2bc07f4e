/*
 * Sets up the Google Mobile Ads SDK for the AdMob network and builds AdMob ad requests.
 * AdNetworkManager must call configure first, because checkCondition sets the enabled flag that
 * initializeSdk tests. initialize then passes the stored personalization choice on to
 * initializeSdk. initializeSdk sets the shared state to 1 and writes test devices, content rating
 * and the child and underage tags into the global request configuration. When the SDK callback
 * fires, it sets state 4 and posts an event.
 */
package ads.mediation

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.fenlavo.ads.model.AdNetwork as AdType
import ads.config.ConfigProvider
import app.events.Event
import app.events.EventBus

class AdMobNetwork(context: Context, configProvider: ConfigProvider) : AdNetwork(context, configProvider) {

    override val adType: AdType
        get() = AdType.ADMOB

    override fun checkCondition(condition: AdNetworkManager.NetworkCondition): Boolean {
        if (!condition.isConfigReady) {
            return false // Configuration is not ready
        }
        return condition.isEligible // Meets all other conditions
    }

    fun createAdRequest(): AdRequest.Builder {
        val builder = AdRequest.Builder()
        applyNpaExtras(builder)
        return builder
    }

    /**
     * Adds an AdMob adapter extras bundle with npa=1, which asks for non-personalized ads, and
     * only when the config is restricted; otherwise the builder is left unchanged.
     */
    private fun applyNpaExtras(builder: AdRequest.Builder) {
        if (configProvider.isRestricted) {
            val bundle = Bundle()
            bundle.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
        }
    }

    // Maps an age to the maximum ad content rating
    fun getContentRating(age: Int): String? {
        // The branches are tested in order. With ageLimit 18, age 5 gives G, 10 gives PG, 15 gives
        // T, 20 gives MA, and ages under 3 give null. If ageLimit is 12 or less, no age reaches T
        // and age 12 maps to MA.
        if (age in 3 until 7) {
            return "G"
        } else if (age >= 7 && age < 12) {
            return "PG"
        } else if (age >= 12 && age < configProvider.ageLimit) {
            return "T"
        } else if (age >= configProvider.ageLimit) {
            return "MA"
        }
        return null
    }

    fun initializeSdk(appId: String, isPersonalized: Boolean, testDeviceIds: Array<String>?) {
        // A repeat call returns here while the SDK is starting or already started; state 1 is set
        // before initialize so that the pending case is covered too. appId is only checked for
        // emptiness.
        if (isInitialized || isInitializing) {
            return
        }
        if (TextUtils.isEmpty(appId) || !isEnabled) {
            reportDisabled()
            return
        }

        setState(1)

        val builder = MobileAds.getRequestConfiguration().toBuilder()

        if (testDeviceIds != null && testDeviceIds.isNotEmpty()) {
            builder.setTestDeviceIds(listOf(*testDeviceIds))
        }

        if (isPersonalized) {
            val contentRating = getContentRating(configProvider.ageRating)
            if (!TextUtils.isEmpty(contentRating)) {
                builder.setMaxAdContentRating(contentRating)
            }
        }

        if (configProvider.isUnderAge) {
            builder.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
        }

        if (configProvider.isChildDirected) {
            builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
        }

        val configuration = builder.build()
        MobileAds.setRequestConfiguration(configuration)

        MobileAds.initialize(context) {
            setState(4)
            EventBus.getInstance().post(Event(adType, 1))
        }
    }

    fun initialize(appId: String, testDeviceIds: Array<String>?) {
        initializeSdk(appId, configProvider.personalized, testDeviceIds)
    }

}
