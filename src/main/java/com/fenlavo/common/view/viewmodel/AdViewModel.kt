/*
 * Decides whether an ad may be shown for a named placement, using the banner conditions in
 * AdManager's repository. loadPermissions resets the repository on the app executor and stores
 * whether interstitials are allowed. shouldShowAd stays false until that has finished with a true
 * result; onResume starts it again each time.
 */
package com.fenlavo.common.view.viewmodel

import app.ads.AdManager
import app.di.ServiceLocator
import app.task.CoroutineTask

class AdViewModel : LifecycleViewModel() {
    /**
     * Written on the executor thread and read by shouldShowAd on the caller's thread, so it is
     * volatile.
     */
    @Volatile
    private var adsEnabled = false

    private fun canShowAd(placement: String): Boolean {
        val interval = AdManager.getInstance().adChecker.repository
            .getBannerByName("iTimer")
        // A missing iTimer banner counts as a passed timer.
        val timerPassed = interval == null || interval.isTimeoutPassed
        val cachedCondition = AdManager.getInstance().adChecker.repository
            .getBannerByName(placement)
        // The placement needs a cached condition that matches and whose frequency check accepts
        // the timer result.
        return cachedCondition != null && cachedCondition.isMatched() && cachedCondition.checkFrequency(
            timerPassed
        )
    }

    override fun onResume() {
        loadPermissions()
    }

    /**
     * Unlike shouldShowAd, this ignores adsEnabled and the frequency and timer checks.
     */
    fun hasAd(placement: String): Boolean {
        val condition = AdManager.getInstance().adChecker.repository
            .getBannerByName(placement)
        return condition != null && condition.isMatched()
    }

    fun shouldShowAd(placement: String): Boolean {
        return adsEnabled && canShowAd(placement)
    }

    fun loadPermissions() {
        ServiceLocator.getApp().executor.execute(object : CoroutineTask<Unit>() {
            override val name: String = "prmTask"

            override suspend fun doInBackground() {
                AdManager.getInstance().adChecker.repository
                    .resetAll()
                // blockingFirst waits in the background task for the first value emitted by
                // canShowInterstitial.
                adsEnabled = AdManager.getInstance().adChecker.canShowInterstitial().blockingFirst()
            }
        })
    }
}
