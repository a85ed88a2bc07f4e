package com.welrino.tags_for_promo

import android.content.Context
import org.robolectric.RuntimeEnvironment
import app.context.ContextListener
import app.startup.AppStartup
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun manifestApplicationStartsAndServesOneWrappedResources() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        val resources = app.resources
        assertSame(resources, app.resources)
        assertTrue(resources !== app.baseContext.resources)
        var seen: Context? = null
        AppStartup.contextHolder.addListener(object : ContextListener {
            override fun onContextChanged(context: Context) {
                seen = context
            }
        })
        assertTrue(seen != null)
    }
}
