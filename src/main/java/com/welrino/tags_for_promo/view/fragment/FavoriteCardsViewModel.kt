/*
 * Shows the cards of the category returned by getCategory(0) in its own card list, forcing a
 * reload on every load. Between onResume and onPause it listens on the default EventBus and
 * reloads that category for each CardsRefreshEvent. After each load the empty state is set back to
 * the star icon and the favorite label.
 */
package com.welrino.tags_for_promo.view.fragment

import com.welrino.tags_for_promo.model.local.Category
import com.sunraylabs.tags_for_promo.R
import di.ServiceLocator
import app.events.CardsRefreshEvent
import model.Card
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import storage.Storage
import utils.ObservableValue

class FavoriteCardsViewModel : CardsViewModel() {

    private val cardsLiveData = ObservableValue<List<Card>>()

    init {
        emptyStateLiveData.value = Pair(R.drawable.ic_star, R.string.empty_favorite_label)
    }

    private fun getFavoriteCategory() = ServiceLocator.get(Storage::class.java).getCategories().getCategory(0)

    override fun onCardsLoaded(cards: List<Card>) {
        super.onCardsLoaded(cards)
        emptyStateLiveData.value = Pair(R.drawable.ic_star, R.string.empty_favorite_label)
    }

    override fun loadCards(category: Category?, forceReload: Boolean) {
        // The forceReload argument is ignored and true is passed, so every call reloads.
        super.loadCards(category, true)
    }

    override fun onDataRefresh() {
        loadCards(getFavoriteCategory(), true)
    }

    override fun getCardsLiveData(): ObservableValue<List<Card>> {
        return cardsLiveData
    }

    @Subscribe
    fun onCardsRefresh(ev: CardsRefreshEvent) {
        loadCards(getFavoriteCategory(), true)
    }

    override fun onPause() {
        // This unregister pairs with the register in onResume, so events are handled only while
        // the screen is resumed.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        EventBus.getDefault().register(this)
    }
}
