/*
 * Onboarding screen 5, which runs the tags sync task and shows its progress. It completes the
 * screen with no data once the task ends, whether it succeeds or fails.
 */
package app.onboarding

import android.os.Bundle
import android.view.View
import app.bridge.CoreAccess
import app.bridge.TagItem
import app.bridge.TagsObserver
import app.bridge.TagsSyncTask
import com.welrino.tags_for_promo.view.widget.LoadingDataView
import com.sunraylabs.tags_for_promo.R

class LoadingFragment : OnboardingFragment(R.layout.loading_data_view) {
    private var loadingView: LoadingDataView? = null

    override val screenId: Int
        get() = 5

    /**
     * Completes the screen at once, without waiting for the sync.
     */
    override fun attach() {
        screenHost?.onScreenCompleted(screenId, null)
    }

    private val dataSource: TagsSyncTask = CoreAccess.getCore().tagsSyncTask

    private val progressListener = object : TagsObserver<Unit>() {

        override fun onTagSelected(progress: TagItem) {
            val view = loadingView ?: return
            // Posting to the view runs the binding on its UI thread, whatever thread reports the
            // progress.
            view.post { view.bind(progress.name, progress.icon, progress.color) }
        }

        override fun onStart() {
            loadingView?.startLoading()
        }

        override fun onCompleted() {
            loadingView?.stopLoading()
            screenHost?.onScreenCompleted(screenId, null)
        }

        override fun onError(e: Throwable) {
            loadingView?.stopLoading()
            screenHost?.onScreenCompleted(screenId, null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        dataSource.detach(progressListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout's root must be a LoadingDataView, or this cast throws.
        loadingView = view as LoadingDataView
        // The listener is attached before the task runs so it can receive the task's start and
        // progress callbacks.
        dataSource.attach(progressListener)
        val manager = CoreAccess.getCore().executor
        manager.execute(dataSource)
    }
}
