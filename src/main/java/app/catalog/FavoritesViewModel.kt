/*
 * Shows the cards of the category at order 0, always loaded with force and published through its
 * own single-shot live event. While resumed it is registered on the default EventBus and reloads
 * the cards on every CardsRefreshEvent.
 */
package app.catalog

import app.core2.SingleLiveEvent
import app.events.CardsRefreshEvent
import app.model.TagGroup
import com.welrino.tags_for_promo.model.local.Category
import com.sunraylabs.tags_for_promo.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FavoritesViewModel : CardsViewModel() {
    private val favoriteCards =
        SingleLiveEvent<List<TagGroup>>()
    /**
     * Looked up again on each access, so loadCards receives null when no category has order 0.
     */
    private val favoriteCategory: Category?
        get() = core.tagRepository.findCategoryByOrder(0)

    init {
        emptyStateLive.postValue(Pair(R.drawable.ic_star, R.string.empty_favorite_label))
    }

    override fun onCardsLoaded(cards: List<TagGroup>?) {
        super.onCardsLoaded(cards)
        emptyStateLive.postValue(Pair(R.drawable.ic_star, R.string.empty_favorite_label))
    }

    override fun loadCards(category: Category?, force: Boolean) {
        // The caller's force value is ignored, so every load is forced.
        super.loadCards(category, true)
    }

    override fun onDataRefresh() {
        loadCards(favoriteCategory, true)
    }

    override val cardsLive: SingleLiveEvent<List<TagGroup>>
        get() = favoriteCards

    @Subscribe
    fun onCardsRefresh(event: CardsRefreshEvent) {
        loadCards(favoriteCategory, true)
    }


    override fun onPause() {
        // Events posted between onPause and onResume are not received.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        EventBus.getDefault().register(this)
    }
}
