package ads.mediation

import app.events.Event
import app.events.EventBus
import com.yandex.mobile.ads.common.InitializationListener

/**
 * Marks the Yandex network initialized once its SDK reports completion, and tells the waiting ad
 * controllers through the event bus.
 */
class YandexInitializationListener(private val network: YandexNetwork) : InitializationListener {

    override fun onInitializationCompleted() {
        network.setState(4)
        EventBus.getInstance().post(Event(network.adType, 1))
    }
}
