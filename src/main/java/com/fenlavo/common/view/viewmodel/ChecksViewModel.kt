/*
 * Runs the check lists on a background scheduler and publishes a single int result on the main
 * thread. runChecks wraps a Callable in Single.defer, so the checks run only at subscription, on
 * the scheduler from Schedulers.io(); each result then reaches setResult on the main thread.
 * onResume starts two runs, the permission check and the full list, and both write to the same
 * result LiveData. onPause clears the disposables, so results that have not arrived yet are
 * dropped. Subclasses change the list through the create and add hooks; SyncChecksViewModel also
 * connects the payments sync task to the view's lifecycle.
 */
package com.fenlavo.common.view.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.billing4.SyncTask
import app.config2.ThresholdCounter
import app.core2.SingleLiveEvent
import app.di.ServiceLocator
import app.task.TaskListener
import app.task.TaskListenerAdapter
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import schedulers.Schedulers
import java.util.concurrent.Callable

open class ChecksViewModel : LifecycleViewModel() {
    private val disposables = CompositeDisposable()
    /**
     * Holds the value of the passing check: 1 to 9 from the check values, or -1 when nothing
     * passed.
     */
    private val resultLiveData = MutableLiveData<Int>()

    fun getResultLiveData(): MutableLiveData<Int> {
        return resultLiveData
    }

    open fun setResult(result: Int) {
        // Uses value rather than postValue, so this must be called on the main thread, which
        // runChecks ensures through observeOn.
        resultLiveData.value = result
    }

    open val repository: ThresholdCounter
        get() = ServiceLocator.getApp().settingsLoader

    open fun isEnabled(): Boolean {
        return true
    }

    protected open fun addChecks(checks: MutableList<Check>) {
        // Order matters: lastPassedIndex keeps the value of the last passing check in this order,
        // not the largest one.
        checks.add(Check.PurchasedCheck())
        checks.add(Check.NetworkCheck())
        checks.add(Check.TrialCheck())
        // A create hook that returns null leaves that check out of the list.
        createAdCheck(false, 2)?.let { checks.add(it) }
        createInfoCheck()?.let { checks.add(it) }
        createRatingCheck(true)?.let { checks.add(it) }
        createDiscountCheck()?.let { checks.add(it) }
        createCustomCheck()?.let { checks.add(it) }
    }

    open fun createRatingCheck(interstitialAd: Boolean): Check? {
        return Check.RatingCheck(interstitialAd, repository)
    }

    // Index of the last check in the list that passed, -1 if none did
    protected fun lastPassedIndex(): Int {
        // The list is rebuilt on every call, so each evaluation uses new check instances.
        val checks = ArrayList<Check>()
        addChecks(checks)
        var result = -1
        for (check in checks) {
            // Example: if PurchasedCheck (2), SettingsCheck (7) and a RatingCheck that reaches 5
            // all pass, the result is 5, because the rating check comes later in the list. A null
            // evaluate result counts as not passed.
            if (check.evaluate() == true) result = check.value
        }
        return result
    }

    protected open fun createCustomCheck(): Check? {
        return null
    }

    protected open fun createInfoCheck(): Check? {
        return Check.SettingsCheck()
    }

    open fun createDiscountCheck(): Check? {
        return null
    }

    protected open fun createAdCheck(interstitialAd: Boolean, level: Int): Check? {
        return Check.ShowAdCheck(interstitialAd, level)
    }

    open fun persistRating() {
        // Stores the rating type from settings as the counter's mode; RatingCheck later reads the
        // counter through nextAttempt.
        repository.setMode(ServiceLocator.getApp().settings.ratingType)
    }

    fun runChecks(callable: Callable<SingleSource<Int>>) {
        val disposable = Single.defer(callable)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<Int>() {
                override fun onSuccess(t: Int) {
                    setResult(t)
                }

                // Errors are ignored, so a failed run leaves the previous result in place.
                override fun onError(e: Throwable) {
                }
            })
        disposables.add(disposable)
    }

    open fun checkAsync(interstitialAd: Boolean, level: Int) {
        runChecks(Callable {
            return@Callable checkWithLevel(interstitialAd, level)
        })
    }

    private fun checkWithLevel(interstitialAd: Boolean, level: Int): Single<Int> {
        val result: Int
        val check = createAdCheck(interstitialAd, level)
        result = if (check != null && check.evaluate() == true)
            // Reports 4, the same value that ShowAdCheck carries, or -1.
            4
        else -1
        return Single.just(result)
    }

    fun checkOnResume(interstitialAd: Boolean) {
        runChecks(Callable {
            return@Callable checkPurchasedInfo(interstitialAd)
        })
    }

    private fun checkPurchasedInfo(interstitialAd: Boolean): Single<Int> {
        val result: Int
        val check = createRatingCheck(interstitialAd)
        result = if (check != null && check.evaluate() == true)
            // Reports the rating check's own value, 5 or 6, or -1 when it fails or the hook
            // returns null.
            check.value
        else -1
        return Single.just(result)
    }

    override fun onPause() {
        disposables.clear()
    }

    override fun onResume() {
        refreshAds()
        checkPassedChecks()
    }

    open fun refreshAds() {
        runChecks(Callable {
            return@Callable checkAdsStatus()
        })
    }

    private fun checkAdsStatus(): Single<Int> {
        val result: Int
        val check = createMnCheck()
        result = if (check != null && check.evaluate() == true)
            // Reports 9, the permission check value.
            9
        else -1
        return Single.just(result)
    }

    protected open fun createMnCheck(): Check? {
        return Check.MnPermissionCheck()
    }

    protected fun checkPassedChecks() {
        runChecks(Callable {
            return@Callable passedCount
        })
    }

    private val passedCount: Single<Int>
        get() {
            val count: Int
            // A disabled view model reports -1 without evaluating any check.
            count = if (isEnabled()) lastPassedIndex() else -1
            return Single.just(count)
        }

    /**
     * With the ad, info and rating hooks returning null, the full list is purchased, network and
     * trial plus the discount and custom hooks. The resume permission check uses
     * InfPermissionCheck, and no sync starts on resume.
     */
    open class SimpleChecksViewModel : SyncChecksViewModel() {
        override fun createAdCheck(interstitialAd: Boolean, level: Int): Check? {
            return null
        }

        override fun createInfoCheck(): Check? {
            return null
        }

        override fun createMnCheck(): Check? {
            return Check.InfPermissionCheck()
        }

        override fun isSyncOnResumeEnabled(): Boolean {
            return false
        }

        override fun createRatingCheck(interstitialAd: Boolean): Check? {
            return null
        }
    }

    open class SyncChecksViewModel : ChecksViewModel() {
        /**
         * SingleLiveEvent holds each sync response for a single delivery.
         */
        private val responseEvent = SingleLiveEvent<SyncTask.SyncResponse>()
        private val errorLiveData = MutableLiveData<Throwable>()
        /**
         * The sync task may call back off the main thread, so both results go through postValue.
         */
        private val syncListener: TaskListener<SyncTask.SyncResponse> =
            object : TaskListenerAdapter<SyncTask.SyncResponse>() {
                override fun onResult(response: SyncTask.SyncResponse) {
                    getResponseEvent().postValue(response)
                }

                override fun onError(throwable: Throwable) {
                    getMutableErrorLiveData().postValue(throwable)
                }
            }

        private fun resumeSyncIfNeeded() {
            if (isSyncOnResumeEnabled()) {
                ServiceLocator.getApp().paymentsHolder.startTask()
            }
        }

        open fun isSyncOnResumeEnabled(): Boolean {
            return true
        }

        fun sync() {
            ServiceLocator.getApp().paymentsHolder.startTask()
        }

        fun getErrorLiveData(): LiveData<Throwable> {
            return errorLiveData
        }

        protected fun getMutableErrorLiveData(): MutableLiveData<Throwable> {
            return errorLiveData
        }

        fun getResponseLiveData(): LiveData<SyncTask.SyncResponse> {
            return responseEvent
        }

        protected fun getResponseEvent(): SingleLiveEvent<SyncTask.SyncResponse> {
            return responseEvent
        }

        override fun onCreateView() {
            // The listener is attached while the view exists and removed in onDestroyView, so sync
            // results arriving after that are not posted.
            ServiceLocator.getApp().paymentsHolder.addListener(syncListener)
        }

        override fun onDestroyView() {
            ServiceLocator.getApp().paymentsHolder.removeListener(syncListener)
        }

        override fun onResume() {
            super.onResume()
            // Starts the sync after the base class has started the check runs.
            resumeSyncIfNeeded()
        }
    }
}
