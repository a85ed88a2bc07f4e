package app.config2

import app.di.ServiceLocator
import app.rule.ConditionParser
import app.task.CoroutineTask

abstract class BaseSettings : SettingsBase() {

    private var paramsMap: Map<String, Any?>? = null

    protected val params: Map<String, Any?>?
        get() = paramsMap

    var shouldDeInit = false
        private set

    var bannerSize = 0
        private set

    // Evaluates the cached rule of each key in the background and reports the result per key.
    private class ParamLoader(
        private val keys: Array<out String>,
        private val outer: BaseSettings
    ) : CoroutineTask<Unit>() {

        override suspend fun doInBackground() {
            val base = ServiceLocator.getApp()
            // The device checks are run again, at most once per 10,000 ms, before any key is read.
            base.adsLoader.refreshIfStale(10000L)

            keys.forEach { key ->
                val cache = base.adCache

                val ruleSet = cache.cache.getCached(
                    key,
                    ConditionParser::class.java,
                    false,
                    dependency = cache.dependency
                )

                // A missing rule set or any result other than true counts as not granted.
                val shouldGrant = ruleSet?.computeValue() == true
                // Called once per key, in key order, from inside doInBackground.
                outer.onParamLoaded(key, shouldGrant)
            }
        }
    }

    open fun load(params: Map<String, Any>?) {
        applyParams(params)
    }

    /**
     * Unlike applyParams, this keeps the previous shouldDeInit and bannerSize values.
     */
    open fun initParams(map: Map<String, Any?>?) {
        paramsMap = map
        fetchDefaults()
    }

    /** What the "jkPrm" rule gave when last loaded; false until then. */
    var isEnabled = false
        private set

    protected open fun onParamLoaded(key: String, granted: Boolean) {
        if (key == "jkPrm") isEnabled = granted
    }

    protected open fun applyParams(map: Map<String, Any?>?) {
        paramsMap = map

        shouldDeInit = map.readBoolean("shDeIn", false)
        bannerSize = map.readInt("bnrSize", 0)

        // Runs after both fields are set, so onParamLoaded overrides already see the new values.
        fetchDefaults()
    }

    open fun reload(params: Map<String, Any?>?) {
        applyParams(params)
    }

    protected open fun loadParams(vararg keys: String) {
        val task: CoroutineTask<*> = ParamLoader(keys, this)
        task.execute()
    }

    protected open fun fetchDefaults() {
        // By default only the "jkPrm" rule is loaded, and subclasses can widen this by overriding.
        loadParams("jkPrm")
    }
}
