/*
 * Onboarding screen that adds a gradient selection style to the button and a finish step. It
 * listens to the payments holder between onCreate and onDestroy, and each sync result reapplies
 * the link style and the gradient selection. Skipping does the same once the views exist.
 * Destination type 6 shows the finish fragment, and all other types go to the base handling.
 */
package com.fenlavo.onboarding.view

import android.os.Bundle
import app.billing4.SyncTask
import app.consent2.ConsentManager
import app.di.ServiceLocator
import app.navigation.PageDestination
import app.onboarding.OnboardingFinishFragment
import app.task.TaskListener
import app.task.TaskListenerAdapter
import com.fenlavo.view.widget.shaper.ShaperFrameLayout

open class GradientOnboardingActivity : OnboardingBaseActivity() {

    private val selectionListener: TaskListener<SyncTask.SyncResponse> =
        object : TaskListenerAdapter<SyncTask.SyncResponse>() {
            override fun onResult(data: SyncTask.SyncResponse) {
                applyLinkStyle()
                applyGradientSelection()
            }
        }

    protected open fun applyGradientSelection() {
        (buttonView as? ShaperFrameLayout)?.let {
            it.setChecked(true)
            it.setGradient(ConsentManager.getSettings().dataStore)
        }
    }

    protected open fun showSecondStep() {
        setViewVisibilities(false, false, false, false)
        setContentConstrained(true)
        showFragment(OnboardingFinishFragment(), false)
    }

    override fun showDestination(request: PageDestination) {
        if (request.actionType == 6) {
            showSecondStep()
        } else {
            super.showDestination(request)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        ServiceLocator.getApp().paymentsHolder.addListener(selectionListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        ServiceLocator.getApp().paymentsHolder.removeListener(selectionListener)
    }

    override fun onSkip() {
        // super.onSkip must run first, since it binds the buttonView that applyGradientSelection
        // reads.
        super.onSkip()
        applyGradientSelection()
    }
}
