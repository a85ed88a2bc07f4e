/*
 * Defines the conditions that ChecksViewModel evaluates, each tagged with an int value that
 * reports which check passed. Most checks return a fixed value: network 1, purchased 2, trial 3,
 * show-ad 4, settings 7 and permission 9. RatingCheck sets its value to 5, 6 or -1 during
 * evaluate. The permission checks first refresh the ads loader, then read a cached ConditionParser
 * by key; a null result lets each subclass apply its own default.
 */
package com.fenlavo.common.view.viewmodel

import app.billing.PlacementManager
import app.config2.ThresholdCounter
import app.consent2.ConsentManager
import app.di.ServiceLocator
import app.rule.Condition
import app.rule.ConditionParser

abstract class Check(value: Int) : Condition {

    var value: Int = value
        protected set

    /**
     * Two checks are equal when they are the same class and have the same value; the hash is the
     * value alone. RatingCheck changes its value in evaluate, so its equality and hash depend on
     * whether evaluate has run.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Check
        return value == other.value
    }

    override fun hashCode(): Int {
        return value
    }

    open class SettingsCheck : Check(7) {
        override fun evaluate(): Boolean? {
            val repository = ServiceLocator.getApp().settings
            return repository.hasCampaign()
        }
    }

    open class ShowAdCheck(private val interstitialAd: Boolean, private val level: Int) :
        Check(4) {
        override fun evaluate(): Boolean? {
            val billingEnabled = ServiceLocator.getApp().settings.isPayment()
            val validated = ServiceLocator.getApp().billingClient().isFeatureSupported(level)
            // Requires payments to be enabled and the feature at level to be unsupported. A null
            // offer makes the check fail.
            return billingEnabled && !validated &&
                PlacementManager.offer?.canShow(interstitialAd) == true
        }
    }

    class RatingCheck(private val interstitialAd: Boolean, private val rating: ThresholdCounter) :
        Check(-1) {
        override fun evaluate(): Boolean? {
            val mode: Int = rating.nextAttempt(interstitialAd)
            // The counter's mode decides which index this check reports; -1 means it did not pass
            value = when (mode) {
                1 -> 5
                2 -> 6
                else -> -1
            }
            // Passes only for counter modes 1 and 2.
            return value != -1
        }
    }

    class TrialCheck : Check(3) {
        override fun evaluate(): Boolean? {
            val settings = ServiceLocator.getApp().settings
            return settings.isAppVersionCheckDue()
        }
    }

    class MnPermissionCheck : PermissionCheck("mnPrm") {
        override fun evaluate(): Boolean? {
            var value = super.evaluate()
            // Null means no stored permission; then level 10 must be unlocked and the device
            // checks must have flagged the device.
            if (value == null) {
                val repo = ServiceLocator.getApp()
                value = repo.billingClient().isFeatureSupported(10) && !repo.adsLoader.isClean()
            }
            return value
        }
    }

    class InfPermissionCheck : PermissionCheck("infPrm") {
        override fun evaluate(): Boolean? {
            // A stored permission wins; without one, a flagged device decides.
            return super.evaluate() ?: !ServiceLocator.getApp().adsLoader.isClean()
        }
    }

    class BlnPermissionCheck : PermissionCheck("blnPrm") {
        override fun evaluate(): Boolean? {
            // Same default as InfPermissionCheck: without a stored permission, a flagged device
            // decides.
            return super.evaluate() ?: !ServiceLocator.getApp().adsLoader.isClean()
        }
    }

    class NetworkCheck : Check(1) {
        override fun evaluate(): Boolean? {
            // Passes when ConsentManager has pending requests.
            return !ConsentManager.hasNoRequests()
        }
    }

    class PurchasedCheck : Check(2) {
        override fun evaluate(): Boolean? {
            val repository = ServiceLocator.getApp()
            val repo = repository.settings
            return repo.isUpdateRequired()
        }
    }

    abstract class PermissionCheck(private val permissionKey: String) : Check(9) {
        override fun evaluate(): Boolean? {
            val repo = ServiceLocator.getApp()
            // Runs the device checks again if the last run is 10000 ms old or more, then reads
            // the cache.
            repo.adsLoader.refreshIfStale(10000)
            val cache = repo.adCache
            val permissions = cache.cache.getCached(
                permissionKey,
                ConditionParser::class.java,
                dependency = cache.dependency
            )
            // Returns null when nothing is cached under permissionKey; the subclasses treat that
            // null as no stored permission.
            return permissions?.computeValue()
        }
    }

    companion object
}
