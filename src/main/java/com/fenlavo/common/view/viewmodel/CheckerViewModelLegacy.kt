/*
 * Computes integer status codes off the main thread and publishes them to a LiveData on the main
 * thread. On each resume, runMainCheck and runStatusCheck pass a companion builder to runChecks.
 * runChecks defers the builder onto the IO scheduler and delivers the result through postStatus.
 * The subscriptions are collected so onPause can clear them. computeStatus walks an ordered chain
 * of settings and overridable hooks. Main adds a tasks listener that is attached between
 * onCreateView and onDestroyView, and Info and Service switch off the paywall, access, policy and
 * tracking hooks.
 */
package com.fenlavo.common.view.viewmodel

import access.AccessGate
import androidx.lifecycle.MutableLiveData
import config.LicenseChecker
import core.AppCore
import disposables.CompositeDisposable
import java.util.concurrent.Callable
import livedata.DataSubject
import listeners.StatusListener
import mainthread.MainScheduler
import observers.ErrorSingleObserver
import reactive.Single
import reactive.SingleSource
import schedulers.IoScheduler
import tasks.StatusTask

@Suppress("MemberVisibilityCanBePrivate", "unused")
open class CheckerViewModelLegacy : LifecycleViewModel() {

    /**
     * Collects every subscription made by runChecks so that onPause can clear them all at once.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Both checks write here, so whichever result arrives last is the value it holds.
     */
    private val statusLiveData = MutableLiveData<Int>()

    /**
     * Looked up through AppCore on every access rather than stored.
     */
    open val licenseChecker: LicenseChecker
        get() = AppCore.instance().licenseChecker()

    open fun runMainCheck() {
        runChecks { buildMainCheck(this) }
    }

    protected open fun shouldCheckMain(): Boolean {
        // The setting must be on, and at least one of the check ids 9 or 2 must be enabled.
        val isCheckEnabled = AppCore.instance().settings().isCheckEnabled
        return isCheckEnabled
                && (AppCore.instance().checks().isEnabled(9)
                || AppCore.instance().checks().isEnabled(2))
    }

    open fun shouldReportStatus(): Boolean {
        return true
    }

    protected fun runStatusCheck() {
        runChecks { buildStatusCheck(this) }
    }

    /**
     * Called from the observer in runChecks, which runs on the main scheduler, so the synchronous
     * value setter is used.
     */
    open fun postStatus(status: Int) {
        statusLiveData.value = status
    }

    open fun isPaywallActive(): Boolean {
        return AppCore.instance().settings().paywall().isShown()
    }

    open fun allowsAccess(): Boolean {
        return true
    }

    open fun isRestrictedMode(): Boolean {
        return false
    }

    protected open fun isSpecialMode(): Boolean {
        return false
    }

    protected open fun isBlockedByLicense(): Boolean {
        return AccessGate.instance().isBlocked
    }

    // the first matching condition decides the status code, -1 when none applies
    protected fun computeStatus(): Int {
        // Order matters. For example, without full access but with isBlockedByLicense true, the
        // result is 1 and licenseChecker is never consulted. For Info or Service with no setting
        // flags set, every step is false and the result is -1.
        if (AppCore.instance().settings().hasFullAccess()) {
            return 2
        }

        if (isBlockedByLicense()) {
            return 1
        }

        if (AppCore.instance().settings().isLimited) {
            return 3
        }

        // The policy is checked with isInSettings false for check id 2.
        if (checkPolicy(false, 2)) {
            return 4
        }

        if (isPaywallActive()) {
            return 7
        }

        if (isRestrictedMode()) {
            return 8
        }

        if (isSpecialMode()) {
            return 10
        }

        // Reached only when all earlier conditions are false. In that case it forces a license
        // check.
        if (allowsAccess()) {
            return mapCheckResult(true)
        }

        return -1
    }

    protected open fun checkPolicy(isInSettings: Boolean, type: Int): Boolean {
        return AppCore.instance().settings().isPolicyRequired
                && !AppCore.instance().checks().isEnabled(type)
                && AppCore.instance().settings().policy()?.isAllowed(isInSettings) == true
    }

    /**
     * Translates the checker result. For example, check returning 1 gives 5, 2 gives 6, and
     * anything else gives -1.
     */
    fun mapCheckResult(force: Boolean): Int {
        val result = licenseChecker.check(force)
        return when (result) {
            1 -> 5
            2 -> 6
            else -> -1
        }
    }

    fun runChecks(callable: Callable<SingleSource<Int>>) {
        // Because the call is deferred, the callable and any hooks it calls (such as
        // computeStatus) run at subscription time on the IO scheduler. The result is observed on
        // the main scheduler.
        val disposable = Single.defer(callable)
                .subscribeOn(IoScheduler.get())
                .observeOn(MainScheduler.get())
                .subscribeWith(object : ErrorSingleObserver<Int>() {
                    fun deliver(status: Int) {
                        postStatus(status)
                    }

                    override fun onSuccess(status: Int) {
                        deliver(status)
                    }

                    override fun onFailure(e: Throwable) {
                    }
                })
        compositeDisposable.add(disposable)
    }

    override fun onPause() {
        compositeDisposable.clear()
    }

    override fun onResume() {
        // Each resume starts both checks again, and each posts one code.
        runMainCheck()
        runStatusCheck()
    }

    open class Main : CheckerViewModelLegacy() {

        private val errorLiveData = MutableLiveData<Throwable>()
        /**
         * Receives the task results that arrive through statusListener.
         */
        private val statusSubject = DataSubject<StatusTask.StatusResult>()

        protected val errorData: MutableLiveData<Throwable>
            get() = errorLiveData

        protected val dataSubject: DataSubject<StatusTask.StatusResult>
            get() = statusSubject

        private val statusListener = object : StatusListener<StatusTask.StatusResult> {
            override fun onData(data: StatusTask.StatusResult) {
                dataSubject.onNext(data)
            }

            override fun onError(e: Throwable) {
                // Uses postValue because, unlike the value setter, it may be called off the main
                // thread.
                errorData.postValue(e)
            }
        }

        open fun isTrackingEnabled(): Boolean {
            return true
        }

        private fun startTracking() {
            if (isTrackingEnabled()) {
                AppCore.instance().tasks().start()
            }
        }

        /* wiring of lifecycles */
        override fun onCreateView() {
            // Must stay paired with removeListener in onDestroyView so the listener is attached
            // only while a view exists.
            AppCore.instance().tasks().addListener(statusListener)
        }

        override fun onDestroyView() {
            AppCore.instance().tasks().removeListener(statusListener)
        }

        override fun onResume() {
            // The base checks are started before the tasks are started.
            super.onResume()
            startTracking()
        }
    }

    // skip checks
    open class Info : Main() {
        /**
         * Drops the check-id requirement, so the main check depends only on the setting.
         */
        override fun shouldCheckMain() = AppCore.instance().settings().isCheckEnabled
        override fun isPaywallActive() = false
        override fun isTrackingEnabled() = false
        override fun allowsAccess() = false
        override fun checkPolicy(isInSettings: Boolean, type: Int) = false
    }

    // skip checks
    open class Service : Main() {
        override fun isPaywallActive() = false
        override fun isTrackingEnabled() = false
        override fun allowsAccess() = false
        override fun checkPolicy(isInSettings: Boolean, type: Int) = false
    }

    companion object {
        private fun buildStatusCheck(owner: CheckerViewModelLegacy): SingleSource<Int> {
            // When reporting is off, -1 is emitted and computeStatus is not run.
            return if (owner.shouldReportStatus())
                Single.just(owner.computeStatus())
            else Single.just(-1)
        }

        private fun buildMainCheck(viewModel: CheckerViewModelLegacy): SingleSource<Int> {
            // Emits 9 when the main check applies, otherwise -1.
            return if (viewModel.shouldCheckMain()) {
                Single.just(9)
            } else {
                Single.just(-1)
            }
        }
    }
}
