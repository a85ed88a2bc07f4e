/*
 * Hands the service locator the pieces this app is built from, then runs app-level setup once
 * initialization is reported. onCreate registers this object through ServiceLocator.setup, and the
 * create overrides supply the key store with its timings, the locator config, the core and the
 * billing task. onInitialized then sets up crash reporting, consent tracking and storage, in that
 * order, through shared singletons such as ServiceLocator, CoreAccess and TransferRepository.
 */
package com.welrino.tags_for_promo.helper

import android.annotation.SuppressLint
import android.app.Application
import app.billing3.BillingTask
import app.billing.PlacementLoader
import app.bridge.CoreAccess
import app.bridge.CoreProvider
import app.bridge.PromoScreens
import app.bridge.TagsCore
import app.bridge.TagsPromoConfig
import com.activeandroid.ActiveAndroid
import com.sunraylabs.tags_for_promo.R
import app.consent2.ConsentManager
import core.CoreInitializer
import app.core.CrashReporter
import app.core.PendingAction
import crypto.CryptoParams
import app.di.ServiceLocator
import hooks.ErrorHooks
import app.task.TaskListener
import app.startup.AppStartup
import app.tags2.TagKeyStore
import app.tags2.TagsSettings
import app.billing4.FirebaseConfigTask
import app.billing4.SettingsReportTask
import app.billing4.SyncTask
import app.tags.TransferRepository
import app.core2.ErrorLogger
import app.core2.LoadCallback
import java.util.concurrent.TimeUnit

class AppInitializer : CoreInitializer(),
    ServiceLocator.Initializer<TagKeyStore, TagsCore> {

    override fun onUpgrade(primaryKey: Int, secondaryKey: Int) {
    }

    override fun createBillingTask(keys: TagKeyStore): BillingTask<out PlacementLoader> {
        // The error hook is installed while the billing task is built, so from then on every
        // throwable passed to ErrorHooks goes to ErrorLogger.
        ErrorHooks.setErrorHandler(ThrowableLogger)
        return PromoScreens()
    }

    override fun createCore(keyStore: TagKeyStore): TagsCore {
        FirebaseConfigTask(keyStore).execute()
        return TagsCore()
    }

    override fun createKeys(primaryKey: CryptoParams): TagKeyStore {
        val keys = TagKeyStore.create(primaryKey)
        // All values are in milliseconds: 20 s becomes 20,000, 6 h becomes 21,600,000 and 16 h
        // becomes 57,600,000.
        keys.setTimeout(TimeUnit.SECONDS.toMillis(20))
            .setSyncInterval(TimeUnit.HOURS.toMillis(6))
            .setUpdateInterval(TimeUnit.HOURS.toMillis(16))
            .setRetryInterval(TimeUnit.HOURS.toMillis(6))
            .setCheckInterval(TimeUnit.HOURS.toMillis(6))
            .setEnabled(true)
        return keys
    }

    override fun createConfig(): ServiceLocator.Config {
        return ServiceLocator.Config.newBuilder()
            .setLogLevel(4)
            .setPackageName("com.example.tags_for_promo")
            .setAppName(context!!.getString(R.string.app_name))
            .setBuildType("release")
            .setVersionCode(104)
            .setVersionName("1.1.740-104")
            .setDebug(false)
            .setSettingsClass(TagsSettings::class.java)
            .setupLogger("InsTik", false, false)
    }

    // Tracking init via ConsentManager
    @SuppressLint("WrongConstant")
    private fun initTracking() {
        val cm = ConsentManager
        cm.setListener(CoreAccess.getCore().executor)
        val settings = TagsPromoConfig()
        cm.setSettings(settings)
        cm.init(ServiceLocator.getInstance().context)
    }

    private fun initStorage() {
        TransferRepository.initialize(ServiceLocator.getInstance().context, CoreProvider(
            ServiceLocator.getCore(
                TagsCore::class.java
            )
        ))
        ServiceLocator.getApp().paymentsHolder.addListener(SyncCallback())
    }

    private fun initCrashReporting() {
        // Only a CrashReporter callback gets the delayed task, and any other callback or null
        // leaves crash reporting untouched.
        val callback: LoadCallback? = ErrorLogger.getCallback()
        if (callback is CrashReporter) {
            callback.setPendingAction(DelayedInitTask(callback))
        }
    }

    /**
     * Registered on the payments holder in initStorage; when a sync starts, it copies the transfer
     * config target into TransferRepository's runtime config.
     */
    private class SyncCallback : TaskListener<SyncTask.SyncResponse> {

        override fun onStart() {
            val config = TransferRepository.transfer.getConfigListener().target
            TransferRepository.setRuntimeConfig(config)
        }

    }

    private object ThrowableLogger : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            ErrorLogger.log(error)
        }
    }

    // Runs once: detaches itself from the reporter, then sends the settings report
    private class DelayedInitTask(val callback: LoadCallback) : PendingAction() {

        /**
         * The cast holds because initCrashReporting creates this task only after an is
         * CrashReporter check.
         */
        override fun run() {
            (callback as CrashReporter).setPendingAction(null)
            val locator = ServiceLocator.getApp()
            // The report is built from stored preferences, the zipSdkAes value, device info and
            // options, and it reports through the same callback.
            SettingsReportTask(
                locator.data.preferences,
                locator.data.encryption.zipSdkAes,
                locator.getDeviceInfo(),
                locator.getOptions(),
                callback
            ).execute()
        }
    }

    /**
     * The cast requires context to be an Application, and setup receives this object as its
     * initializer.
     */
    override fun onCreate(): Boolean {
        val application = context as Application
        AppStartup.attach(application)
        ServiceLocator.getInstance().setup(application, this)
        ActiveAndroid.setLoggingEnabled(false)
        return true
    }

    /**
     * Crash reporting comes first, and tracking and storage then read the core through CoreAccess
     * and ServiceLocator.
     */
    override fun onInitialized(keys: TagKeyStore) {
        initCrashReporting()
        initTracking()
        initStorage()
    }


}
