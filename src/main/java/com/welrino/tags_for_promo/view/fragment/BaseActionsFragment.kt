/*
 * Gives screen fragments access to the hosting activity's action bar and search view, and keeps
 * the action bar's buttons in step with a flag each subclass computes. The host is looked up again
 * on every access and is null unless the activity is a SearchScreen that reports itself active, so
 * each use goes through a null check. On resume the host state is cleared before the visibility
 * flag is recomputed.
 */
package com.welrino.tags_for_promo.view.fragment

import app.base.BaseFragment
import app.bridge.TagsCore
import app.di.ServiceLocator
import app.layout.Dimens
import app.ui.bind.SearchScreen
import com.welrino.tags_for_promo.view.widget.ActionsView
import com.welrino.tags_for_promo.view.widget.SearchView

abstract class BaseActionsFragment : BaseFragment() {

    protected val actionsView: ActionsView?
        get() {
            val host = host
            return host?.actionsView
        }

    override fun onResume() {
        super.onResume()
        val host = host
        host?.clearState()
        updateActionsVisibility()
    }

    protected open fun onDimens(dimens: Dimens) {}

    protected val searchView: SearchView?
        get() {
            val host = host
            return host?.searchView
        }

    protected val host: SearchScreen?
        get() {
            val activity = activity
            return if (activity != null && activity is SearchScreen && activity.isActive) {
                activity
            } else null
        }

    /**
     * Dimens from the shared bounds store reach onDimens only while the view lifecycle lasts, so
     * this must be called once the view exists.
     */
    protected open fun observeDimens() {
        ServiceLocator.get(TagsCore::class.java).boundsStore
                .observe(viewLifecycleOwner) { dimens ->
                    onDimens(dimens)
                }
    }

    abstract fun computeActionsFlag(): Int

    fun updateActionsVisibility() {
        val fabView = actionsView
        fabView?.setVisibilityFlag(computeActionsFlag())
    }
}
