/*
 * Saved-cards variant that always reloads cards, ignoring the cache, and reloads again whenever a
 * CardsRefreshEvent arrives while resumed.
 */
package com.welrino.tags_for_promo.view.fragment

import androidx.lifecycle.SavedStateHandle
import com.welrino.tags_for_promo.model.database.Category
import app.events.CardsRefreshEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SavedCardsViewModel(state: SavedStateHandle) : CategoryCardsViewModel(state) {

    override fun loadCards(category: Category?, force: Boolean) = super.loadCards(category, true)

    @Subscribe
    fun onCardsRefresh(event: CardsRefreshEvent) {
        loadCards(getCategoryAt(getPosition()), true)
    }

    override fun onResume() {
        // Registered only between onResume and onPause, so events posted while paused are missed.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)
    }
}
