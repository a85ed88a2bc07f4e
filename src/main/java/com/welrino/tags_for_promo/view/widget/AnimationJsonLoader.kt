/*
 * Reads the paywall Lottie animation JSON from the app settings in CoroutineTask's background
 * step, then applies it to the given view in onResult.
 */
package com.welrino.tags_for_promo.view.widget

import com.airbnb.lottie.LottieAnimationView
import app.di.ServiceLocator
import app.task.CoroutineTask

class AnimationJsonLoader(private val view: LottieAnimationView) : CoroutineTask<String?>() {

    override fun onResult(result: String?) {
        view.setAnimationFromJson(result)
    }

    override suspend fun doInBackground(): String? {
        return getAnimationJson()
    }

    protected fun getAnimationJson(): String {
        return ServiceLocator.getApp().settings.getPaywallAnimationJson()
    }
}
