/*
 * Base fragment that owns a checks view model and turns what it emits into UI reactions. Once the
 * view exists, observeViewModel subscribes to three LiveData streams tied to the view lifecycle.
 * Integer result codes go through dispatchAction to dialogs, review requests or overridable hooks,
 * payloads go to onPayloadReceived, and errors go to handleError. Subclasses change the view model
 * type by overriding createViewModel.
 */
package app.ui2

import android.os.Bundle
import android.view.View
import app.util.ActivityUtils
import app.base.BaseFragment
import app.billing.BillingException
import app.billing4.SyncTask
import campaign.CampaignDialogFragment
import app.core.AppActions
import app.core2.AppCharsets
import app.core2.ErrorLogger
import app.core2.MainThread
import app.di.R
import app.di.ServiceLocator
import app.dialog.MessageDialog
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.fenlavo.common.view.viewmodel.ChecksViewModel

abstract class BaseViewModelFragment : BaseFragment {

    protected val viewModel: ChecksViewModel.SyncChecksViewModel by lazy { createViewModel() }

    constructor() : super()

    constructor(layoutId: Int) : super(layoutId)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after super so that viewLifecycleOwner, used by every observer, already
        // exists.
        observeViewModel()
    }

    protected open fun createViewModel(): ChecksViewModel.SyncChecksViewModel {
        return ChecksViewModel.SyncChecksViewModel()
    }

    protected open fun onPayloadReceived(payload: SyncTask.SyncResponse) {
        // The default ignores the payload and only asks the view model to persist the rating.
        viewModel.persistRating()
    }

    protected open fun onPrivacyAccepted() {
    }

    protected open fun onUpdateCheckStarted() {
    }

    protected fun showForceUpdateDialog() {
        val message = getString(
            R.string.force_update,
            ServiceLocator.getInstance().config.applicationName
        )
        // The positive button opens the store listing, while the neutral and negative buttons both
        // try to finish the host activity.
        MessageDialog.createWithMessage(message)
            .setListener(object : MessageDialog.Listener() {

                override fun onNeutralClick(action: String, payload: Any?) {
                    onNegativeClick(action, payload)
                }

                override fun onNegativeClick(action: String, payload: Any?) {
                    // The activity is finished only when ActivityUtils.isDead says it is not dead,
                    // and the !! below relies on that check.
                    if (!ActivityUtils.isDead(activity)) {
                        activity!!.finish()
                    }
                }

                override fun onPositiveClick(action: String, payload: Any?) {
                    AppActions.openPlayStore(
                        ServiceLocator.getApp().settings.packageName
                    )
                }
            })
            .showCurrent()
    }

    protected open fun onAdLoaded() {
    }

    protected open fun onPremiumChecked() {
    }

    /**
     * This runs the Play in-app review flow: it first requests a ReviewInfo, then launches it on a
     * live activity.
     */
    protected fun requestInAppReview() {
        try {
            val manager = ReviewManagerFactory.create(requireContext())
            val flow = manager.requestReviewFlow()
            // The listener runs later, outside the try block, so the catch covers only exceptions
            // from creating the manager and requesting the flow.
            flow.addOnCompleteListener { task: Task<ReviewInfo> ->
                if (task.isSuccessful) {
                    val activity = activity
                    if (ActivityUtils.isAlive(activity)) {
                        val info = task.result
                        val review = manager.launchReviewFlow(activity!!, info)
                        // Task completion listeners fire on success and on failure, so the app is
                        // marked rated whenever the launched flow ends.
                        review.addOnCompleteListener { ServiceLocator.getApp().settings.markRated() }
                    }
                } else {
                    val exception = task.exception
                    ErrorLogger.log(
                        "in-app review error: $exception"
                    )
                }
            }
        } catch (error: Throwable) {
            error.printStackTrace()
        }

    }

    protected fun showRateDialog() {
        MessageDialog
            .create()
            .setListener(ReviewActionListener())
            .showCurrent()
    }

    protected fun showFeedbackDialog() {
        val message = AppCharsets.getInstance().resources.getFormattedString(
            R.string.feedback_message,
            ServiceLocator.getInstance().config.applicationName
        )
        MessageDialog.createWithMessage(message)
            .setListener(FeedbackActionListener())
            .showCurrent()
    }

    protected open fun onUnknownAction(action: Int) {
    }

    /**
     * Maps view model result codes to reactions. For example, 5 shows the rate dialog and 6 starts
     * the in-app review. The code -1 does nothing, and any other unlisted code, such as 0 or 11,
     * reaches onUnknownAction.
     */
    protected fun dispatchAction(action: Int) {
        when (action) {
            1 -> onPremiumChecked()
            2 -> showForceUpdateDialog()
            3 -> showFeedbackDialog()
            4 -> onAdLoaded()
            5 -> showRateDialog()
            6 -> requestInAppReview()
            7 -> CampaignDialogFragment.showIfNotInUse()
            8 -> onPrivacyAccepted()
            9 -> scheduleTestCrash()
            10 -> onUpdateCheckStarted()
            -1 -> {}
            else -> onUnknownAction(action)
        }
    }

    private fun scheduleTestCrash() {
        // The throw happens inside the block passed to MainThread.post, not in dispatchAction, so
        // the caller of dispatchAction cannot catch it.
        MainThread.post { throwTestCrash() }
    }

    private fun throwTestCrash() {
        val e = RuntimeException()
        e.stackTrace = arrayOf<StackTraceElement>()
        throw e
    }

    protected open fun handleError(e: Throwable) {
        // A BillingException is dropped without any UI, and every other throwable goes to
        // showError, which subclasses can override.
        if (e is BillingException) {
            // billing errors are not shown
        } else {
            showError(e)
        }
    }

    protected open fun showError(e: Throwable) {
        // The message is the throwable's raw toString, which includes its class name, shown under
        // the error title with a single OK button.
        MessageDialog.Builder()
            .setTitle(getString(R.string.error_title))
            .setMessage(e.toString())
            .setPositiveText(android.R.string.ok)
            .build()
            .showCurrent()
    }

    protected open fun observeViewModel() {
        // The view model observes the fragment lifecycle, not the view lifecycle that the LiveData
        // observers use.
        lifecycle.addObserver(viewModel)
        viewModel.getResultLiveData().observe(
            viewLifecycleOwner
        ) { action -> dispatchAction(action) }
        viewModel.getResponseLiveData().observe(
            viewLifecycleOwner
        ) { payload -> onPayloadReceived(payload) }
        viewModel.getErrorLiveData().observe(
            viewLifecycleOwner
        ) { e -> handleError(e) }
    }

    /**
     * Rate dialog buttons: neutral postpones the rating check, negative marks the app rated
     * without opening the store, and positive opens the store and also marks it rated.
     */
    class ReviewActionListener : MessageDialog.Listener() {

        override fun onNeutralClick(action: String, payload: Any?) {
            ServiceLocator.getApp()
                .settings
                .postponeRatingCheck()
        }

        override fun onNegativeClick(action: String, payload: Any?) {
            ServiceLocator.getApp()
                .settings
                .markRated()
        }

        override fun onPositiveClick(action: String, payload: Any?) {
            AppActions.openPlayStore(
                ServiceLocator.getApp().settings.packageName
            )
            ServiceLocator.getApp()
                .settings
                .markRated()
        }
    }

    /**
     * Feedback dialog buttons: negative postpones the app version check and positive opens the
     * store, while neutral keeps the base Listener behaviour.
     */
    class FeedbackActionListener : MessageDialog.Listener() {

        override fun onNegativeClick(action: String, payload: Any?) {
            ServiceLocator.getApp()
                .settings
                .postponeAppVersionCheck()
        }

        override fun onPositiveClick(action: String, payload: Any?) {
            AppActions.openPlayStore(
                ServiceLocator.getApp().settings.packageName
            )
        }
    }
}
