/*
 * Runs compliance checks off the main thread and publishes the code of a failing check through
 * checkResult, which is left untouched when a check passes. Each start method hands a Maybe source
 * to runChecks, which evaluates it on the io scheduler and delivers it on the main thread. All
 * subscriptions share one CompositeDisposable: onPause clears it and onResume starts the limit and
 * primary checks again. Open hooks let Main, Service and Info switch checks off, and Main also
 * forwards remote responses and errors into LiveData.
 */
package com.fenlavo.common.view.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenlavo.base.lifecycle.EventLiveData
import com.fenlavo.base.network.callback.ResponseCallback
import com.fenlavo.common.App
import com.fenlavo.common.check.rules.CheckConfig
import com.fenlavo.common.remote.Api
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableMaybeObserver
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

open class CheckerViewModel : SDKViewModel() {

    private val disposables = CompositeDisposable()
    val checkResult: MutableLiveData<Int> = MutableLiveData()

    open val checkConfig: CheckConfig get() = App.get().sdk().checkConfig()

    protected fun runPrimaryCheck() = runChecks { primaryCheckSource() }

    /**
     * Because runChecks defers this, the allowance test and resolveCheckCode run on the io thread
     * at subscription time; a result of -1 becomes an empty Maybe, so checkResult keeps its
     * previous value.
     */
    private fun primaryCheckSource(): Maybe<Int> = if (!isCheckAllowed()) Maybe.empty()
    else resolveCheckCode()
            .takeIf { it != -1 }
            ?.let { Maybe.just(it) } ?: Maybe.empty()

    // Code of the first failing check, -1 when all checks pass
    protected fun resolveCheckCode() = when {
        // Branches are tested top to bottom and the first true one wins: if compliance is both
        // disabled and license-blocked, the code is 1, not 6.
        App.get().sdk().compliance().isDisabled() -> 1
        App.get().sdk().compliance().isSuspended() -> 2
        needsPurchaseCheck(false) -> 3
        isLicenseBlocked() -> 6
        isTrialBlocked() -> 7
        isRestricted() -> 9
        else -> -1
    }

    open fun isLicenseBlocked() = App.get().sdk().compliance().license().isBlocked()

    /**
     * All three conditions must hold and are evaluated left to right with short-circuiting; a null
     * purchaseCheck() makes the comparison with true false, so no check is required.
     */
    protected open fun needsPurchaseCheck(rescan: Boolean) = App.get().sdk().compliance().isPurchaseCheckEnabled()
            && !App.get().sdk().mode().isEnabled(2)
            && App.get().sdk().compliance().purchaseCheck()?.isRequired(rescan) == true

    open fun startChecks(rescan: Boolean) = runChecks { purchaseCheckSource(rescan) }

    /**
     * Unlike resolveCheckCode, which always passes false, this forwards the caller's rescan flag;
     * a required check yields code 3.
     */
    private fun purchaseCheckSource(rescan: Boolean): Maybe<Int> =
            if (needsPurchaseCheck(rescan)) Maybe.just(3) else Maybe.empty()

    open fun startLimitCheck() = runChecks { limitCheckSource() }

    private fun limitCheckSource(): Maybe<Int> = if (isLimitReached()) Maybe.just(8) else Maybe.empty()

    protected open fun isLimitReached() = App.get().sdk().compliance().isLimitCheckEnabled()
            && (App.get().sdk().mode().isEnabled(9)
            || App.get().sdk().mode().isEnabled(2))

    fun startServerCheck(rescan: Boolean) {
        runChecks { serverCheckSource(rescan) }
    }

    private fun serverCheckSource(rescan: Boolean): Maybe<Int> {
        val enabled = shouldRunServerCheck()
        return if (!enabled) Maybe.empty()
        else Maybe.defer<Int> { serverCheckResult(rescan) }
    }

    // Maps the server check result to a check code
    private fun serverCheckResult(rescan: Boolean): Maybe<Int> = when (checkConfig.check(rescan)) {
        // Only results 1 and 2 map to codes (4 and 5); any other value completes empty and leaves
        // checkResult unchanged.
        1 -> Maybe.just(4)
        2 -> Maybe.just(5)
        else -> Maybe.empty()
    }

    /**
     * The callable runs on the io scheduler on every call, and only onSuccess writes checkResult,
     * so an empty Maybe or an error produces no update; separate calls are independent
     * subscriptions with no order enforced between their results.
     */
    fun runChecks(callable: Callable<MaybeSource<Int>>) {
        val disposable = Maybe.defer(callable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableMaybeObserver<Int>() {
                    override fun onSuccess(result: Int) {
                        checkResult.value = result
                    }

                    override fun onError(e: Throwable) {
                        // do nothing
                    }

                    override fun onComplete() {
                        // do nothing
                    }
                })
        disposables.add(disposable)
    }

    open override fun onResume() {
        // Both checks restart on every resume because onPause discarded any still pending.
        startLimitCheck()
        runPrimaryCheck()
    }

    open override fun onPause() {
        disposables.clear()
    }

    open fun reportResult() {
        checkConfig.update(App.get().sdk().compliance().checkSettings())
    }

    open fun shouldRunServerCheck() = true

    open fun isCheckAllowed() = true

    open fun isTrialBlocked() = false

    protected open fun isRestricted() = false

    open class Main : CheckerViewModel() {

        private val responseData = EventLiveData<Api.Response>()
        private val errorData = MutableLiveData<Throwable>()

        protected fun getResponseData() = responseData
        protected fun getErrorData() = errorData

        /**
         * postValue lets the remote layer call back from any thread, with values reaching
         * observers on the main thread.
         */
        private val responseCallback = object : ResponseCallback<Api.Response>() {
            override fun onResponse(response: Api.Response) {
                responseData.postValue(response)
            }

            override fun onFailure(throwable: Throwable) {
                errorData.postValue(throwable)
            }
        }

        private fun registerListener() {
            // The remote connection starts on each resume only when live updates are enabled;
            // nothing here stops it on pause, that is left to stopListening.
            if (isLiveEnabled()) {
                App.get().sdk().remote().start()
            }
        }

        fun stopListening() {
            App.get().sdk().remote().stop()
        }

        override fun onCreateView() {
            // Attached for the view's lifetime and detached in onDestroyView, so only responses
            // arriving in between reach responseData and errorData.
            App.get().sdk().remote().addListener(responseCallback)
        }

        open override fun onResume() {
            super.onResume()
            registerListener()
        }

        override fun onDestroyView() {
            App.get().sdk().remote().removeListener(responseCallback)
        }

        fun getResponseLive(): LiveData<Api.Response> = responseData
        fun getErrorLive(): LiveData<Throwable> = errorData

        open fun isLiveEnabled() = true
    }

    /**
     * Disables purchase, license, server and live-update behaviour but keeps the base limit rule,
     * so the primary check can still report codes 1 and 2 and the limit check code 8.
     */
    open class Service : Main() {

        override fun needsPurchaseCheck(rescan: Boolean) = false

        override fun isLicenseBlocked() = false

        override fun shouldRunServerCheck() = false

        override fun isLiveEnabled() = false
    }

    /**
     * Same switches as Service, except the limit check fires whenever limit checking is enabled,
     * whatever the mode.
     */
    public open class Info : Main() {

        override fun isLimitReached() = App.get().sdk().compliance().isLimitCheckEnabled()

        override fun needsPurchaseCheck(rescan: Boolean) = false

        override fun isLicenseBlocked() = false

        override fun shouldRunServerCheck() = false

        override fun isLiveEnabled() = false
    }
}
