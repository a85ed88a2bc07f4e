package app.navigation

import app.consent2.ConsentManager
import app.onboarding.OnboardingView

/**
 * Shows an onboarding's requests one after another on its view: the foreground pages in their
 * order, then the background requests, each only while it is still not granted. With none left
 * it applies the consent and lets the settings say whether the onboarding ends with RESULT_OK.
 */
class RequestManager {
    private var view: OnboardingView? = null
    private val requests = ArrayList<PageDestination>()
    private val backgrounds = ArrayList<PageDestination>()
    private val destinations = HashMap<Int, PageDestination>()
    private var current: PageDestination? = null

    /** The requests by screen type, which is the id each screen reports with. */
    fun getDestinations(): Map<Int, PageDestination> = destinations

    fun getCurrent(): PageDestination? = current

    /** Takes the requests ConsentManager still holds. */
    fun attach(view: OnboardingView) {
        val state = ConsentManager.state
        setup(view, state.backgrounds, state.foregrounds)
    }

    fun setup(
        view: OnboardingView,
        backgrounds: List<PageDestination>?,
        foregrounds: List<PageDestination>?
    ) {
        this.view = view
        requests.clear()
        this.backgrounds.clear()
        destinations.clear()
        foregrounds?.let { requests.addAll(it) }
        backgrounds?.let {
            requests.addAll(it)
            this.backgrounds.addAll(it)
        }
        for (request in requests) {
            request.manager = this
            destinations[request.actionType] = request
        }
        // Binds the onboarding layout before the first page shows.
        view.onSkip()
        showNext()
    }

    internal fun onResult(request: PageDestination) {
        ConsentManager.getSettings().onRequest(request)
        if (request.getState() == 4) {
            current = null
            view?.onBack()
            return
        }
        ConsentManager.consentInfo.save()
        requests.remove(request)
        showNext()
    }

    private fun showNext() {
        val view = view ?: return
        val consent = ConsentManager.consentInfo
        // A background request that a page before it already granted is not shown.
        requests.removeAll { it in backgrounds && consent.isConsentGranted(it.getId()) }
        val next = requests.firstOrNull()
        current = next
        if (next != null) {
            view.onFinish()
            view.showDestination(next)
            return
        }
        view.onExit()
        ConsentManager.loadSettings()
        if (ConsentManager.getSettings().isComponent(view.callingActivity)) view.onNext() else view.onBack()
    }
}
