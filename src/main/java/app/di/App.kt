/*
 * Application that calls AppStartup.install on the base context once attached, and answers
 * getResources with one wrapped Resources built on first request.
 */
package app.di

import android.app.Application
import android.content.Context
import android.content.res.Resources
import app.core.ResourceWrapper
import app.startup.AppStartup

// serves lazily wrapped copies of the base resources
open class App : Application() {
    private val resourcesLazy: Lazy<Resources>
    private val lazyResources: Resources
        private get() = resourcesLazy.value

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        AppStartup.install(base)
    }

    override fun getResources(): Resources {
        return lazyResources
    }

    /**
     * The wrapper is built from the superclass resources on the first getResources call and reused
     * afterwards.
     */
    init {
        resourcesLazy = lazy { ResourceWrapper().wrap(super.getResources()) }
    }
}
