package com.welrino.tags_for_promo.view.widget

import com.airbnb.lottie.LottieAnimationView
import com.fenlavo.async.task.base.BackgroundTask
import com.fenlavo.common.Components
import com.welrino.tags_for_promo.model.config.AppConfig

/**
 * Reads the paywall animation JSON from AppConfig off the main thread, then sets it on the given
 * view.
 */
class AnimationJsonLoader(private val view: LottieAnimationView) : BackgroundTask<String>() {

    override fun onResult(result: String?) {
        view.setAnimationFromJson(result)
    }

    override fun doInBackground(): Any {
        return getAnimationJson()
    }

    protected fun getAnimationJson(): String {
        return Components.getInstance().get(AppConfig::class.java).getPaywallAnimationJson()
    }
}
