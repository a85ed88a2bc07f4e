/*
 * Shows the cards of the category at order 1, loading them with force every time and publishing
 * them through its own single-shot live event. Between onResume and onPause it listens on the
 * default EventBus and reloads on each CardsRefreshEvent.
 */
package app.catalog

import app.core2.SingleLiveEvent
import app.events.CardsRefreshEvent
import app.model.TagGroup
import com.welrino.tags_for_promo.model.local.Category
import com.sunraylabs.tags_for_promo.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SavedViewModel : CardsViewModel() {
    private val sectionsSubject =
        SingleLiveEvent<List<TagGroup>>()
    /**
     * Evaluated on every read, so a missing category at order 1 passes null to loadCards.
     */
    private val savedCategory: Category?
        get() = core.tagRepository.findCategoryByOrder(1)

    init {
        emptyStateLive.postValue(Pair(R.drawable.ic_saved, R.string.empty_saved_label))
    }

    override fun onCardsLoaded(cards: List<TagGroup>?) {
        super.onCardsLoaded(cards)
        emptyStateLive.postValue(Pair(R.drawable.ic_saved, R.string.empty_saved_label))
    }

    override fun loadCards(category: Category?, force: Boolean) {
        // force is replaced with true for every caller.
        super.loadCards(category, true)
    }

    override fun onDataRefresh() {
        loadCards(savedCategory, true)
    }

    override val cardsLive: SingleLiveEvent<List<TagGroup>>
        get() = sectionsSubject

    @Subscribe
    fun onCardsRefresh(event: CardsRefreshEvent) {
        loadCards(savedCategory, true)
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        EventBus.getDefault().register(this)
    }
}
