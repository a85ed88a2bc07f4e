/*
 * Holds the app-wide services (storage cache, ad cache, ads config, settings and billing) as
 * lazily built properties that share one TaskExecutor. Context, data and billing must be assigned
 * before any of these services is read. initialize moves old encrypted preference entries to new
 * keys and then forces the services into existence. startBilling starts the billing task, sets up
 * the ad manager and hands the sync runtime to the payment chain. Subclasses adjust the pieces
 * through the open factory methods.
 */
package app.billing3

import android.annotation.SuppressLint
import android.content.Context
import app.ads.AdChecker
import app.ads.AdManager
import app.billing.BillingController
import app.billing.BillingState
import app.billing.PlayBilling
import app.billing4.TaskChain
import app.billing4.SyncTask
import app.network.CacheStore
import app.config2.AppConfig
import app.config2.BaseSettings
import app.config2.ConfigAdapter
import app.config2.ConfigParser
import app.config2.FileListSettings
import app.config2.ThresholdCounter
import app.core.AdsConfig
import app.core.AdsVisibility
import app.core.LifecycleCallbacks
import app.core.ThemeManager
import app.core2.AppCharsets
import app.core2.StorageCache
import app.detection.RootDetector
import app.di.ServiceLocator
import app.error.DeviceIdentity
import app.json.JsonModel
import app.task.TaskExecutor
import app.task.TaskListener
import crypto.AppEncryption
import org.json.JSONObject

abstract class AppBase {

	@SuppressLint("StaticFieldLeak")
	lateinit var context: Context

	lateinit var data: AppCharsets
	lateinit var billing: BillingTask<*>

	val executor = TaskExecutor()
	val paymentsHolder by lazy { TaskChain(executor) }

	fun billingClient() = billing.getState()

	val cacheStore by lazy { CacheStore(context) }
	val adsConfig by lazy { AdsConfig(context, data.resources) }
	val cache by lazy { StorageCache(data.preferences, data.encryption.appAES, data.resources) }
	val adsLoader by lazy { RootDetector(context, data.resources, cache) }
	/**
	 * billingClient() reads billing's task, so adCache can only be built after billing.start has
	 * set it; otherwise the lateinit read throws.
	 */
	val adCache by lazy { AdCache(cache, ConfigParser(ConfigAdapter(data.resources, adsLoader, billingClient())).let { JsonModel.Dependency(it) }) }

	open val listeners = LifecycleCallbacks()
	/**
	 * With NONE there is no locking, so a first read from several threads at once may build more
	 * than one ThemeManager.
	 */
	open val themeManager by lazy(LazyThreadSafetyMode.NONE) { ThemeManager(data.preferences) }

	val settings by lazy { AppConfig.create() }
	val settingsLoader by lazy { ThresholdCounter(settings) }

	open fun initialize() {
		migratePrivacySettings()

		// Each bare read forces that lazy value to be created now and in this order, rather than
		// on first use.
		cacheStore
		paymentsHolder
		settings
		cache
		adsLoader
		adCache
		getValues<BaseSettings>()
	}

	open fun startBilling() {
		// When the billing task completes, the lifecycle listeners get onDestroy.
		billing.start(executor, createBillingBuilder(), object : TaskListener<BillingState> {
			override fun onCompleted() {
				listeners.onDestroy()
			}
		})
		billing.runTask()
		AdManager.getInstance().initialize(context, createAdsManager())
		paymentsHolder.setMainTask(createAppRuntime())
	}

	protected open fun migratePrivacySettings() {
		// The check keys on "PrivacySettings", which migrateLegacyKeys itself moves first.
		if (data.preferences.contains("PrivacySettings")) {
			val des = data.encryption.appDES
			val aes = data.encryption.appAES

			migrateLegacyKeys(des, aes)
		}
	}

	protected open fun migrateLegacyKeys(des: AppEncryption, aes: AppEncryption) {
		migrateKey("PrivacySettings", des, "cch_tag:NOsV2R554b", aes)
		migrateKey("ARH_KEY", des, "cch_tag:NGdicHEHFZ", aes)
		migrateKey("P_KEY", des, "cch_tag:JVupm195gH", aes)
		migrateKey("blng_prefs", des, "cch_tag:y9wycLU7Sn", aes)
		migrateKey("S_KEY", des, "cch_tag:u1HTUa6rBd", aes)
	}

	/**
	 * The value is read with the old encryption and written under the new key with the new
	 * encryption before the old key is removed, so removing first would lose it.
	 */
	protected open fun migrateKey(oldKey: String, oldEncryption: AppEncryption, newKey: String, newEncryption: AppEncryption) {
		val legacyValue = data.getString(oldEncryption, oldKey)
		data.putString(newEncryption, newKey, legacyValue)
		data.remove(oldKey)
	}

	/** What the settings report says about the device and the app. */
	fun getDeviceInfo() = DeviceIdentity.get().androidId.id
	/**
	 * Package name, version name and build type come from the ServiceLocator config.
	 */
	fun getOptions(): JSONObject = ServiceLocator.getInstance().config.let {
		JSONObject().put("package", it.packageName).put("version", it.versionName).put("build", it.buildType)
	}

	open fun createAdsManager(): AdChecker {
		// The lambda asks adCache for the repository on each call instead of capturing one
		// instance.
		return AdsVisibility(cacheStore, adsConfig, billingClient()) { adCache.getOrCreateAd() }
	}

	open fun createBillingBuilder(): BillingController.Builder {
		return PlayBilling.PlayBillingBuilder(context, executor)
	}

	open fun createSettingsParser(): FileListSettings {
		return FileListSettings()
	}

	open fun createAppRuntime(): SyncTask {
		return SyncTask(cacheStore, settings, cache, adCache, billing, executor)
	}

	/**
	 * The cast is unchecked, so a V that does not match the configured valuesClass fails only
	 * where the caller uses the result.
	 */
	open fun <V : BaseSettings> getValues(): V {
		val clazz = ServiceLocator.getInstance().config.valuesClass
		return settings.getPlugin(clazz) as V
	}

}
