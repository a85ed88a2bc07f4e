/*
 * Base activity that drives an onboarding flow made of destinations identified by integer action
 * types. onCreate sets a cancelled result, locks phones to portrait and registers requests with
 * requestManager. showDestination then maps each action type to view visibilities and to a
 * fragment or consent step placed in the container. Views exist only after onSkip inflates the
 * layout, so visibility and constraint changes do nothing before it. The current step receives
 * button clicks, and completion, skip and back requests are routed through requestManager's
 * destinations by action type.
 */
package com.fenlavo.onboarding.view

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.consent.ConsentFormController
import app.consent2.AnimationIds
import app.consent2.ConsentManager
import app.consent2.LayoutIds
import app.consent2.ViewIds
import app.core2.HtmlTextHelper
import app.layout.isTabletLayout
import app.navigation.PageDestination
import app.navigation.RequestManager
import app.onboarding.AgeSelectionFragment
import app.onboarding.CircleCarouselFragment
import app.onboarding.ConsentController
import app.onboarding.ConsentHost
import app.onboarding.ContentFragment
import app.onboarding.OnboardingHost
import app.onboarding.OnboardingView
import app.onboarding.PrivacyPolicyFragment
import app.tasks.RetryingTask
import com.fenlavo.onboarding.view.widget.intro.ImagesViewPager

abstract class OnboardingBaseActivity : AppCompatActivity(), OnboardingHost, OnboardingView {

    /**
     * These view fields stay null until onSkip binds them from the layout.
     */
    protected open var rootLayout: ConstraintLayout? = null
    protected open var progressBar: ProgressBar? = null
    protected open var containerView: View? = null
    protected open var pager: ImagesViewPager? = null
    protected open var footerView: View? = null
    protected open var buttonView: View? = null
    protected open var descriptionText: TextView? = null
    protected open var guideline: Guideline? = null

    /**
     * The step that receives button clicks through onNavigateClick; it is set by setupStep,
     * setCurrentStep, showFragment and the UMP branch of handleCode.
     */
    private var currentStep: ConsentHost? = null
    protected open val constraintSet = ConstraintSet()
    protected val requestManager = RequestManager()

    protected fun clearFragments() {
        val fragmentManager = supportFragmentManager
        // Each fragment is removed in its own committed transaction, and then the whole back stack
        // is popped.
        fragmentManager.fragments.forEach {
            fragmentManager.beginTransaction().remove(it).commit()
        }
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    protected fun setCurrentStep(step: ConsentHost?) {
        currentStep = step
    }

    protected open fun setContentConstrained(centered: Boolean) {
        val contentView = containerView
        // This does nothing until onSkip has bound containerView.
        if (contentView != null) {
            // Cloning the current layout keeps all other constraints, so only the container's
            // vertical ones change.
            constraintSet.clone(rootLayout)
            // 3 and 4 are ConstraintSet.TOP and BOTTOM and 0 is PARENT_ID: when centered, the
            // container is pinned to the parent's top and bottom; otherwise it sits between the
            // pager's bottom and the button's top.
            if (centered) {
                constraintSet.connect(contentView.id, 3, 0, 3)
                constraintSet.connect(contentView.id, 4, 0, 4)
            } else {
                constraintSet.connect(contentView.id, 3, ViewIds.pager, 4)
                constraintSet.connect(contentView.id, 4, ViewIds.button, 3)
            }
            constraintSet.applyTo(rootLayout)
        }
    }

    protected open fun setViewVisibilities(
        showBanner: Boolean,
        showButton: Boolean,
        showDescription: Boolean,
        showSelection: Boolean,
    ) {
        pager?.visibility = if (showBanner) View.VISIBLE else View.GONE
        // The guideline sits at the middle when the banner shows and at 0 when it is hidden.
        guideline?.setGuidelinePercent(if (showBanner) 0.5f else 0f)
        buttonView?.visibility = if (showButton) View.VISIBLE else View.GONE
        descriptionText?.visibility = if (showDescription) View.VISIBLE else View.GONE
        footerView?.visibility = if (showSelection) View.VISIBLE else View.GONE
    }

    /**
     * The default consent step first asks for consent info; ConsentActivity overrides this to show
     * the form directly.
     */
    protected open fun setupStep() {
        clearFragments()
        val step = ConsentController(this)
        currentStep = step
        step.requestConsentInfo()
    }

    protected open fun showFragment(consent: ConsentHost?, addToBackStack: Boolean) {
        // Only ConsentHost instances that are also Fragments are shown; anything else leaves the
        // container and currentStep unchanged.
        if (consent != null && consent is Fragment) {
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.setCustomAnimations(AnimationIds.enter, AnimationIds.exit)
            transaction.replace(ViewIds.container, consent, consent.screenId.toString())
            if (addToBackStack) {
                transaction.addToBackStack(null)
            }
            // commitAllowingStateLoss lets the switch happen even after the activity's state was
            // saved, at the cost of the change being lost on restore.
            transaction.commitAllowingStateLoss()
            currentStep = consent
        }
    }

    open fun pausePager() {
        // The pager is only advanced while a step is set.
        if (currentStep != null) {
            pager?.scheduleAdvance()
        }
    }

    protected open fun registerRequests() {
        requestManager.attach(this)
    }

    protected open fun handleCode(code: String?) {
        // A null or empty code completes destination 11; PRG and UMP match case-insensitively, and
        // any other code does nothing.
        if (TextUtils.isEmpty(code)) {
            onScreenCompleted(11, null)
        } else if (code.equals("PRG", true)) {
            setViewVisibilities(true, false, false, false)
            showFragment(PrivacyPolicyFragment(), false)
        } else if (code.equals("UMP", true)) {
            setViewVisibilities(false, false, false, true)
            clearFragments()
            // The UMP branch clears fragments and hands the flow to a consent form controller,
            // which becomes the step the button drives.
            val step = ConsentFormController(this)
            currentStep = step
            step.loadForm()
        }
    }

    protected open fun applyLinkStyle() {
        descriptionText?.let {
            val info = ConsentManager.getSettings().textProvider
            // LinkMovementMethod makes the links in the HTML description clickable.
            it.movementMethod = LinkMovementMethod.getInstance()
            HtmlTextHelper.setHtml(it, info.description)
        }
    }

    override fun onBack() {
        finish()
    }

    override fun onNext() {
        // RESULT_OK is set only here; every other way of finishing keeps the RESULT_CANCELED set
        // in onCreate.
        setResult(RESULT_OK)
        finish()
    }

    override fun onSkip() {
        // Inflates the onboarding layout and binds every view field; until this runs, the
        // view-dependent methods do nothing.
        setContentView(LayoutIds.onboardingActivity)
        rootLayout = findViewById(ViewIds.root)
        descriptionText = findViewById(ViewIds.description)
        progressBar = findViewById(ViewIds.progress)
        containerView = findViewById(ViewIds.container)
        buttonView = findViewById<View>(ViewIds.button).also {
            // Clicks are forwarded to whatever step is current at click time.
            it?.setOnClickListener { onNavigateClick(this) }
        }
        footerView = findViewById(ViewIds.footer)
        pager = findViewById<ImagesViewPager?>(ViewIds.pager)?.apply {
            // Extra images from consent settings go to the pager only when present.
            ConsentManager.getSettings().extraItems?.let {
                setDrawables(it)
            }
        }
        guideline = findViewById(ViewIds.guideline)
    }

    override fun onFinish() {
        // onFinish and onExit switch between the progress bar and the content container; onExit
        // also leaves only the footer visible.
        progressBar?.visibility = View.GONE
        containerView?.visibility = View.VISIBLE
    }

    override fun onScreenCompleted(action: Int, bundle: Bundle?) {
        // Action codes with no registered destination are ignored, e.g. completing 11 with nothing
        // registered for 11 does nothing.
        val destination = requestManager.getDestinations().get(action) ?: return
        destination.withBundle(bundle).complete()
    }

    override fun onScreenSkipped(action: Int, bundle: Bundle?) {
        val destination = requestManager.getDestinations().get(action) ?: return
        destination.withBundle(bundle).skip()
    }

    override fun onExit() {
        progressBar?.visibility = View.VISIBLE
        containerView?.visibility = View.GONE
        setViewVisibilities(false, false, false, true)
    }

    // Back press goes to the current request's own destination; unknown types fall back to the default.
    protected open fun handleBackRequest(request: PageDestination) {
        val action = request.actionType
        when (action) {
            // Types 4, 9 and 10 complete their destination on back, while 6, 7 and 11 go back.
            4 -> {
                requestManager.getDestinations().get(action)?.complete()
            }

            6 -> {
                requestManager.getDestinations().get(action)?.back()
            }

            7 -> {
                requestManager.getDestinations().get(action)?.back()
            }

            9 -> {
                requestManager.getDestinations().get(action)?.complete()
            }

            10 -> {
                requestManager.getDestinations().get(action)?.complete()
            }

            11 -> {
                requestManager.getDestinations().get(action)?.back()
            }

            else -> super.onBackPressed()
        }
    }

    override fun onBackPressed() {
        val current = requestManager.getCurrent()
        // With no current request, the activity's default back handling runs.
        if (current == null) {
            super.onBackPressed()
        } else {
            handleBackRequest(current)
        }
    }

    override fun showDestination(request: PageDestination) {
        // pausePager runs before every destination, including types this method does not handle;
        // those unlisted types change nothing else.
        pausePager()
        when (request.actionType) {
            4 -> {
                setViewVisibilities(true, true, true, true)
                showFragment(AgeSelectionFragment(), false)
                applyLinkStyle()
            }

            7 -> {
                setViewVisibilities(false, false, false, true)
                setupStep()
            }

            9 -> {
                setViewVisibilities(false, true, false, true)
                showFragment(ContentFragment(), false)
            }

            11 -> {
                // Type 11 is resolved by the request's code in handleCode.
                handleCode(request.getCode())
            }

            10 -> {
                setViewVisibilities(false, true, false, true)
                showFragment(CircleCarouselFragment(), false)
            }

            2 -> {
                setViewVisibilities(true, true, false, true)
                showFragment(RetryingTask(), false)
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Cancelled is the default result, so leaving any way other than onNext reports
        // cancellation.
        setResult(RESULT_CANCELED)
        if (!applicationContext.isTabletLayout()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Registration comes last, so subclass overrides such as ConsentActivity's run after the
        // base setup.
        registerRequests()
    }

    private fun onNavigateClick(context: OnboardingBaseActivity) {
        // Starts the current step by calling attach, and does nothing when no step is set.
        context.currentStep?.attach()
    }
}
