/*
 * Layers ad handling on BaseActivity. Each onStart queues ad-network initialization on the app
 * executor and creates the banner and interstitial managers once. Each config response runs
 * initialization again, reloads or re-checks the banner and interstitial, and loads permissions
 * through the AdViewModel. featureFlags is a bit mask, and every ad path checks it first, so a
 * subclass can turn a format off by overriding it. Activities opened through
 * openActivityWithAdResult return through a launcher registered with the activity, and an OK
 * result tries an ad for the "iBack" feature.
 */
package app.ads

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.ViewModelProvider
import ads.mediation.AdNetworkManager
import com.sunraylabs.tags_for_promo.R
import app.di.ServiceLocator
import app.ads.interstitial.InterstitialManager
import app.billing4.SyncTask.SyncResponse
import app.tags2.TagKeyStore
import app.core2.MainThread
import app.layout.LayoutIntents.Initializer
import app.task.CoroutineTask
import com.fenlavo.ads.banner.BannerAds
import com.fenlavo.ads.model.AdNetwork
import com.fenlavo.ads.model.AdsError
import com.fenlavo.ads.model.AdsErrorListener
import app.config2.BaseSettings
import com.fenlavo.common.view.viewmodel.AdViewModel

abstract class AdsBaseActivity : BaseActivity(), ActivityOpener {

    /**
     * Each ad path tests these with "featureFlags and flag == flag", so their values must be
     * distinct bits; the default mask is 1 + 2 = 3, which enables both formats.
     */
    @JvmField
    val bannerFlag = 1
    @JvmField
    val interstitialFlag = 2
    // Bit mask of the enabled ad formats
    open val featureFlags = bannerFlag + interstitialFlag

    /**
     * Both managers stay null until their format is enabled and, for the banner, until the view is
     * found; the show methods skip null managers.
     */
    private var bannerAds: BannerAds? = null
    private var interstitialAds: InterstitialManager? = null

    /**
     * AndroidX requires this registration before the activity reaches STARTED, so it is done at
     * construction as a property initializer.
     */
    private val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onBackResult(it) }

    /**
     * The SDK task is only queued here; the banner and interstitial are set up right away, without
     * waiting for initialization to finish.
     */
    override fun onStart() {
        super.onStart()
        initSdk(false)
        initBanner()
        initInterstitial()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider returns the same stored instance on each read of viewModel, so the
        // observer added here is the object that later calls reach.
        lifecycle.addObserver(viewModel)
    }

    /**
     * Runs after the base class persists the rating; passing true makes the SDK task run again
     * even if the networks are already initialized.
     */
    override fun onConfigResponse(result: SyncResponse) {
        super.onConfigResponse(result)
        initSdk(true)
        showBanner()
        showInterstitial()
        viewModel.loadPermissions()
    }

    private fun initSdk(isOptimized: Boolean) {
        // True when either bit is set. With the default mask of 3, both checks pass.
        if (featureFlags and bannerFlag == bannerFlag || featureFlags and interstitialFlag == interstitialFlag) {
            val task = object : CoroutineTask<AdNetworkManager>() {
                override val name = "rekl_init"

                // The task is needed only while ads are enabled. A plain start also
                // skips it once the networks report initialized, but a config response
                // (isOptimized true) ignores that check.
                override fun shouldRunOnMainScope(): Boolean {
                    val manager = AdManager.getInstance()
                    return manager.isAdsEnabled &&
                            (isOptimized || !manager.isInitialized)
                }

                override suspend fun doInBackground(): AdNetworkManager {
                    val builder = AdManager.getInstance().builder()
                    val task = this
                    // The task is captured as task because, inside the listener object, this
                    // refers to the listener, not to the task whose private onAdError must be
                    // called.
                    return builder.setTimeout(15).build().initialize(object : AdsErrorListener {
                        override fun onAdError(error: AdsError) = task.onAdError(error)
                    })
                }

                override fun onResult(result: AdNetworkManager) {
                    // The result is posted to the main-thread handler, so initAdSdk runs there
                    // whichever thread delivers onResult.
                    MainThread.handler.post { onSdkReady(result) }
                }

                private fun onSdkReady(sdk: AdNetworkManager) {
                    initAdSdk(sdk, ServiceLocator.getInstance().getKeyStore(TagKeyStore::class.java))
                }

                private fun onAdError(error: AdsError) {
                    // An ad error is wrapped in a RuntimeException and passed to the task's
                    // failure path.
                    onFailure(RuntimeException(error.toString()))
                }
            }
            ServiceLocator.getApp().executor.execute(task)
        }
    }

    /**
     * Starts the three networks; AdMob gets its app id and test ids from the key store.
     */
    protected open fun initAdSdk(sdk: AdNetworkManager, keyStore: TagKeyStore) {
        sdk.yandexNetwork.initializeSdk()
        sdk.admobNetwork.initialize(keyStore.adMobAppId, keyStore.adMobTestIds())
        sdk.appLovinNetwork.initializeSdk(null)
    }

    private fun initBanner() {
        if (bannerAds == null && featureFlags and bannerFlag == bannerFlag) {
            // Stays null when the layout has no R.id.banner_view, so the lookup repeats on every
            // onStart.
            bannerAds = findViewById<BannerAds>(R.id.banner_view)?.also { loadBanner(it, ServiceLocator.getInstance().getKeyStore(TagKeyStore::class.java)) }
        }
    }

    private fun initInterstitial() {
        if (interstitialAds == null && featureFlags and interstitialFlag == interstitialFlag) {
            interstitialAds = InterstitialManager().also { configureInterstitial(it, ServiceLocator.getInstance().getKeyStore(TagKeyStore::class.java)) }
        }
    }

    protected open fun configureInterstitial(interstitialAds: InterstitialManager, keyStore: TagKeyStore) {
        interstitialAds.registerAdapters()
            .setAdId(AdNetwork.ADMOB, keyStore.adMobInterstitialId())
            .setAdId(AdNetwork.YANDEX, keyStore.yandexInterstitialId())
            .setAdId(AdNetwork.APPLOVIN, keyStore.appLovinInterstitialId())
            .attach(this)
    }

    protected open fun loadBanner(bannerAds: BannerAds, keyStore: TagKeyStore) {
        val settings = ServiceLocator.getApp().getValues<BaseSettings>()
        // Builds views for all three networks. Only the Yandex size comes from settings, and
        // consent is checked last.
        bannerAds.createAdViews()
            .configure(AdNetwork.ADMOB, -1, keyStore.adMobBannerId())
            .configure(AdNetwork.YANDEX, settings.bannerSize, keyStore.yandexBannerId())
            .configure(AdNetwork.APPLOVIN, 0, keyStore.appLovinBannerId())
            .checkConsent()
    }

    /**
     * Does nothing while bannerAds is still null. Otherwise it rebuilds the views if none exist,
     * or only re-checks consent.
     */
    protected open fun showBanner() {
        if (featureFlags and bannerFlag != bannerFlag) return
        bannerAds?.run {
            if (hasNoBanners()) loadBanner(this, ServiceLocator.getInstance().getKeyStore(TagKeyStore::class.java)) else checkConsent()
        }
    }

    protected open fun showInterstitial() {
        if (featureFlags and interstitialFlag != interstitialFlag) return
        // If the manager has no adapters it is configured from scratch, which also attaches it;
        // otherwise it is only re-attached to this activity.
        interstitialAds?.apply {
            if (hasNoAdapters()) configureInterstitial(this, ServiceLocator.getInstance().getKeyStore(TagKeyStore::class.java)) else attach(this@AdsBaseActivity)
        }
    }

    open fun tryShowInterstitial() {
        if (featureFlags and interstitialFlag != interstitialFlag) return
        // Exceptions thrown by show are caught and dropped, so a failing ad never breaks the
        // caller.
        runCatching { interstitialAds?.show() }
    }

    open fun tryShowAd(featureId: String): Boolean {
        val isAllowed = isAdAllowed(featureId)
        // Short-circuits: show is called only when allowed. The comparison with true turns a null
        // manager into false.
        return isAllowed && interstitialAds?.show() == true
    }

    protected open fun isAdAllowed(featureId: String): Boolean {
        return featureFlags and interstitialFlag == interstitialFlag && viewModel.shouldShowAd(featureId)
    }

    /**
     * Returns whether an ad was shown and reports the outcome to the presenter through
     * setAdEnabled.
     */
    open fun showAdAndRecord(featureId: String): Boolean {
        val isShown = tryShowAd(featureId)
        // Passes false only when an ad was shown while ads are enabled; every other pair gives
        // true.
        setAdEnabled(!AdManager.getInstance().isAdsEnabled || !isShown)
        return isShown
    }

    open fun showAdThen(featureId: String, runnable: Runnable) {
        // After a shown ad, the runnable is delayed 200 ms on the main handler; if no ad was
        // shown, it runs at once on the calling thread.
        if (showAdAndRecord(featureId)) MainThread.handler.postDelayed(runnable, 200L) else runnable.run()
    }

    override fun <T : Activity> openActivityWithAdResult(clazz: Class<T>, initializer: Initializer?) {
        // The slide-in animation pairs with the reverse slide used by BaseActivity.onBackPressed.
        val options = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.slide_in_right, R.anim.slide_out_left)
        activityLauncher.launch(Intent(this, clazz).apply { initializer?.configure(this) }, options)
    }

    private fun onBackResult(result: ActivityResult) {
        // Only RESULT_OK counts; a cancelled or other result shows no ad.
        if (result.resultCode == Activity.RESULT_OK) showAdAndRecord("iBack")
    }

    protected val viewModel get() = ViewModelProvider(this)[AdViewModel::class.java]
}
