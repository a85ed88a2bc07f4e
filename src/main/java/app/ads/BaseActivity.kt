/*
 * Base activity that creates its SyncChecksViewModel on first use, observes it from startup, and
 * reacts to its three LiveData streams: integer commands, config responses and errors. Commands
 * open force-update, feedback or rating dialogs, request an in-app review, show the campaign
 * dialog, raise a test crash, or call overridable hooks; any other code goes to onUnknownCommand.
 * The dialog listeners record their outcome in app settings. Pay-wall requests and the ad-enabled
 * state are passed on to the presenter.
 */
package app.ads

import android.content.Intent
import com.sunraylabs.tags_for_promo.R
import app.di.ServiceLocator
import app.activity.CoreActivity
import app.billing.BillingException
import app.billing4.SyncTask.SyncResponse
import app.core.AppActions
import app.core2.AppCharsets
import app.core2.ErrorLogger
import app.core2.MainThread
import app.dialog.MessageDialog
import app.consent2.ConsentManager
import app.util.ActivityUtils
import campaign.CampaignDialogFragment
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.fenlavo.common.view.viewmodel.ChecksViewModel.SyncChecksViewModel

abstract class BaseActivity : CoreActivity(), PayWallHost {

    /**
     * Because creation is lazy, an overridden createViewModel runs on first use rather than during
     * base-class construction.
     */
    private val viewModelLazy = lazy { createViewModel() }
    protected val presenter get() = viewModelLazy.value

    protected open fun createViewModel(): SyncChecksViewModel = SyncChecksViewModel()

    override fun onStartup() {
        super.onStartup()
        bindViewModel()
    }

    /**
     * The callbacks use this activity as the lifecycle owner, so they are delivered only while it
     * is active. SingleFragmentActivity overrides this with a no-op, so no commands, responses or
     * errors reach it.
     */
    protected open fun bindViewModel() {
        lifecycle.addObserver(presenter)
        presenter.getResultLiveData().observe(this) { dispatchCommand(it) }
        presenter.getResponseLiveData().observe(this) { onConfigResponse(it) }
        presenter.getErrorLiveData().observe(this) { handleError(it) }
    }

    protected fun setAdEnabled(isEnabled: Boolean) {
        presenter.checkOnResume(isEnabled)
    }

    override fun showPayWall(isTriggeredByUser: Boolean, flags: Int) {
        presenter.checkAsync(isTriggeredByUser, flags)
    }

    protected open fun handleError(throwable: Throwable) {
        // Billing failures are dropped here; every other throwable is logged.
        if (throwable is BillingException) return
        logError(throwable)
    }

    protected open fun onConfigResponse(result: SyncResponse) {
        presenter.persistRating()
    }

    protected open fun onUnknownCommand(command: Int) {}

    protected fun dispatchCommand(command: Int) {
        when (command) {
            -1 -> {}
            2 -> showForceUpdateDialog()
            3 -> showFeedbackDialog()
            5 -> showRateDialog()
            6 -> requestInAppReview()
            7 -> CampaignDialogFragment.showIfNotInUse()
            9 -> triggerTestCrash()
            1 -> onCommand1()
            4 -> onCommand4()
            8 -> onCommand8()
            10 -> onCommand10()
            else -> onUnknownCommand(command)
        }
    }

    protected open fun onCommand1() {}

    protected open fun onCommand4() {}

    protected open fun onCommand8() {}

    protected open fun onCommand10() {}

    protected fun showForceUpdateDialog() {
        val message = getString(R.string.force_update, ServiceLocator.getInstance().config.applicationName)
        MessageDialog.createWithMessage(message).setListener(object : MessageDialog.Listener() {
            override fun onPositiveClick(actionId: String, data: Any?) {
                AppActions.openPlayStore(ServiceLocator.getApp().settings.packageName)
            }

            override fun onNegativeClick(actionId: String, data: Any?) {
                // Dismissing the force-update dialog closes the activity, but only if it is still
                // alive; the neutral button does the same.
                if (ActivityUtils.isAlive(this@BaseActivity)) finish()
            }

            override fun onNeutralClick(actionId: String, data: Any?) {
                onNegativeClick(actionId, data)
            }
        }).showIfActive(this)
    }

    protected fun showFeedbackDialog() {
        val appName = ServiceLocator.getInstance().config.applicationName
        val message = AppCharsets.getInstance().resources.getFormattedString(R.string.feedback_message, appName)
        MessageDialog.createWithMessage(message)
            .setListener(FeedbackActionListener())
            .showIfActive(this)
    }

    protected fun showRateDialog() {
        MessageDialog.create().setListener(RateActionListener()).showIfActive(this)
    }

    protected fun requestInAppReview() {
        // runCatching covers exceptions thrown while creating the manager or making the request.
        // The outcome of the request arrives later in launchReviewFlow.
        runCatching {
            val manager = ReviewManagerFactory.create(this)
            manager.requestReviewFlow().addOnCompleteListener { launchReviewFlow(manager, it) }
        }.onFailure { it.printStackTrace() }
    }

    private fun launchReviewFlow(manager: ReviewManager, task: Task<ReviewInfo>) {
        if (task.isSuccessful) {
            // The review info arrives asynchronously, so the activity may already be gone; in that
            // case nothing is launched.
            if (!ActivityUtils.isAlive(this)) return
            manager.launchReviewFlow(this, task.result).addOnCompleteListener { onReviewFinished(it) }
        } else {
            ErrorLogger.log("in-app review error: ${task.exception}")
        }
    }

    private fun onReviewFinished(task: Task<Void>) {
        // Marks the app as rated whatever the task's outcome, since the task is never inspected.
        ServiceLocator.getApp().settings.markRated()
    }

    private fun triggerTestCrash() {
        // Posting defers the throw, so it happens on the main thread after dispatchCommand
        // returns, not inside it.
        MainThread.post { throwRuntimeError() }
    }

    private fun throwRuntimeError() {
        // The stack trace is cleared before the exception is thrown.
        throw RuntimeException().apply { stackTrace = emptyArray() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs after super so that ConsentManager sees every result this activity receives.
        ConsentManager.handleActivityResult(this, requestCode, resultCode)
    }

    override fun onBackPressed() {
        // Calls finish directly instead of the default back handling, then plays a slide animation
        // in the opposite direction.
        super.finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    class FeedbackActionListener : MessageDialog.Listener() {

        override fun onPositiveClick(actionId: String, data: Any?) {
            AppActions.openPlayStore(ServiceLocator.getApp().settings.packageName)
        }

        override fun onNegativeClick(actionId: String, data: Any?) {
            ServiceLocator.getApp().settings.postponeAppVersionCheck()
        }
    }

    /**
     * Opening the store or declining both mark the app as rated; the neutral button only postpones
     * the next rating check.
     */
    class RateActionListener : MessageDialog.Listener() {

        override fun onPositiveClick(actionId: String, data: Any?) {
            AppActions.openPlayStore(ServiceLocator.getApp().settings.packageName)
            ServiceLocator.getApp().settings.markRated()
        }

        override fun onNegativeClick(actionId: String, data: Any?) {
            ServiceLocator.getApp().settings.markRated()
        }

        override fun onNeutralClick(actionId: String, data: Any?) {
            ServiceLocator.getApp().settings.postponeRatingCheck()
        }
    }
}
