package app.di

import android.app.Application
import android.content.Context
import app.billing3.AppBase
import app.billing3.BillingTask
import app.config2.BaseSettings
import app.core.CrashReporter
import app.core2.AppCharsets
import app.core2.ErrorLogger
import app.tags2.TagKeyStore
import com.google.firebase.crashlytics.FirebaseCrashlytics
import crypto.CryptoParams
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's one locator. At start an [Initializer] supplies the config, the keys, the core and the
 * billing task; the rest of the app gets them back from here, and looks up other components by
 * class.
 */
class ServiceLocator private constructor() {

    interface Initializer<K : Any, C : AppBase> {
        fun createConfig(): Config
        fun createKeys(primaryKey: CryptoParams): K
        fun createCore(keyStore: K): C
        fun createBillingTask(keys: K): BillingTask<*>
        fun onInitialized(keys: K)

        /** Called at start when the stored version code differs from the config's. */
        fun onUpgrade(primaryKey: Int, secondaryKey: Int)
    }

    /** What the app says about itself: names, version and the class of its settings values. */
    class Config private constructor() {
        var logLevel = 0
            private set
        var packageName: String = ""
            private set
        var applicationName: String = ""
            private set
        var buildType: String = ""
            private set
        var versionCode = 0
            private set
        var versionName: String = ""
            private set
        var isDebug = false
            private set
        lateinit var valuesClass: Class<BaseSettings>
            private set
        var logTag: String = ""
            private set
        var logToConsole = false
            private set
        var logToFile = false
            private set

        /** This app's config never turns personalised ads off; the user's consent decides. */
        fun isPersonalizationDisabled() = false

        fun setLogLevel(level: Int) = apply { logLevel = level }
        fun setPackageName(name: String) = apply { packageName = name }
        fun setAppName(name: String) = apply { applicationName = name }
        fun setBuildType(type: String) = apply { buildType = type }
        fun setVersionCode(code: Int) = apply { versionCode = code }
        fun setVersionName(name: String) = apply { versionName = name }
        fun setDebug(debug: Boolean) = apply { isDebug = debug }
        @Suppress("UNCHECKED_CAST")
        fun setSettingsClass(clazz: Class<out BaseSettings>) = apply { valuesClass = clazz as Class<BaseSettings> }
        fun setupLogger(tag: String, console: Boolean, file: Boolean) = apply {
            logTag = tag
            logToConsole = console
            logToFile = file
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Config()
        }
    }

    lateinit var context: Context
        private set
    lateinit var config: Config
        private set
    lateinit var keyStore: Any
        private set

    private val components = ConcurrentHashMap<Class<*>, Any>()

    fun <T> getKeyStore(clazz: Class<T>): T = clazz.cast(keyStore)!!

    /** The timings the initializer set on the keys. */
    fun getIntervals(): TagKeyStore = getKeyStore(TagKeyStore::class.java)

    /**
     * Order: the data module and crash reporting first, so that everything after can use them;
     * then config, keys and core; the core is given its context, data and billing task, starts billing
     * and is initialised; the initializer hears that the keys exist; last Crashlytics joins the reporter.
     */
    fun <K : Any, C : AppBase> setup(application: Application, initializer: Initializer<K, C>) {
        context = application
        val data = AppCharsets.initialize(application)
        // AppInitializer hangs its delayed task on this reporter.
        val reporter = CrashReporter(data.resources)
        ErrorLogger.setCallback(reporter)
        config = initializer.createConfig()
        checkVersion(initializer)
        val keys = initializer.createKeys(CryptoParams(application.packageName))
        keyStore = keys
        val core = initializer.createCore(keys)
        register(core)
        core.context = application
        core.data = data
        core.billing = initializer.createBillingTask(keys)
        // Billing starts first: initialize builds the ad cache, which reads the started billing task.
        core.startBilling()
        core.initialize()
        initializer.onInitialized(keys)
        // Attached once the delayed task hangs on the reporter: the task waits for this and the consent result.
        reporter.attachCrashlytics(FirebaseCrashlytics.getInstance())
    }

    private fun checkVersion(initializer: Initializer<*, *>) {
        val prefs = context.getSharedPreferences("service_locator", Context.MODE_PRIVATE)
        val stored = prefs.getInt("version_code", config.versionCode)
        if (stored != config.versionCode) initializer.onUpgrade(stored, config.versionCode)
        prefs.edit().putInt("version_code", config.versionCode).apply()
    }

    /** The core answers for its own class and each of its superclasses. */
    private fun register(component: Any) {
        var clazz: Class<*>? = component.javaClass
        while (clazz != null && clazz != Any::class.java) {
            components[clazz] = component
            clazz = clazz.superclass
        }
    }

    /** A registered component, or else one made once with the class's no-argument constructor. */
    fun <T> resolve(clazz: Class<T>): T {
        val found = components[clazz] ?: components.getOrPut(clazz) {
            clazz.getDeclaredConstructor().newInstance() as Any
        }
        return clazz.cast(found)!!
    }

    companion object {
        private val instance = ServiceLocator()

        @JvmStatic
        fun getInstance(): ServiceLocator = instance

        @JvmStatic
        fun <T> get(clazz: Class<T>): T = instance.resolve(clazz)

        /** The app's core: the object the initializer's createCore made. */
        @JvmStatic
        fun getApp(): AppBase = instance.resolve(AppBase::class.java)

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> getCore(): T = getApp() as T

        @JvmStatic
        fun <T> getCore(clazz: Class<T>): T = instance.resolve(clazz)
    }
}
