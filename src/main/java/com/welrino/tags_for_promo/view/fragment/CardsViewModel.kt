/*
 * Base for card list view models: it holds LiveData for the empty-state pair, the view state and
 * the loaded cards, and turns load and search outcomes into ViewState posts. loadCards reads a
 * category's cards on the io scheduler and reports them through cardsData and showList, while
 * loadTags derives tags from whatever cards are loaded. A remote listener, attached in onStart and
 * detached in onDestroyView, calls the subclass's refreshCards when remote data changes.
 */
package com.welrino.tags_for_promo.view.fragment

import androidx.lifecycle.MutableLiveData
import com.fenlavo.base.network.callback.ResponseCallback
import com.fenlavo.common.App
import com.fenlavo.common.remote.Api
import com.fenlavo.common.view.viewmodel.SDKViewModel
import com.fenlavo.tags.AppState
import com.fenlavo.tags.model.CardModel
import com.fenlavo.tags.model.KartesResult
import com.fenlavo.tags.model.Tag
import com.fenlavo.tags.pool.TopicsPool
import com.welrino.tags_for_promo.helper.Settings
import com.welrino.tags_for_promo.model.database.Card
import com.welrino.tags_for_promo.model.database.Category
import com.welrino.tags_for_promo.model.event.tags.TagsUpdatedEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

abstract class CardsViewModel : SDKViewModel() {

    val topicsPool: TopicsPool get() = Settings.getInstance().topicsPool

    private val emptyState = MutableLiveData<Pair<Int, Int>>()
    private val viewState = MutableLiveData<ViewState>()
    private val cardsData = MutableLiveData<List<CardModel>>()
    private val queriesData = MutableLiveData<List<String>>()

    fun getEmptyState() = emptyState
    fun getViewState() = viewState
    fun getCardsData() = cardsData
    fun getQueries() = queriesData

    private val searchAction = { showSearch() }
    private val clearAction = { showList(null) }
    /**
     * Any error from the search is posted to the event bus first, but it does not stop the
     * result's cards from being published and the matching list state shown.
     */
    private val resultAction = { result: KartesResult ->
        result.getError()?.also { EventBus.getDefault().post(it) }
        getCardsData().postValue(result.getCards())
        showList(result.getCards())
    }

    protected fun getSearchAction() = searchAction
    protected fun getClearAction() = clearAction
    protected fun getResultAction() = resultAction

    open override fun onStart() {
        App.get().sdk().remote().addListener(refreshListener)
    }

    open override fun onDestroyView() {
        App.get().sdk().remote().removeListener(refreshListener)
    }

    private val refreshListener = object : ResponseCallback<Api.Response>() {
        override fun onChanged() = refreshCards()
    }

    abstract fun refreshCards()

    protected open fun loadCards(category: Category?, force: Boolean) {
        val data = getCardsData().value
        // Existing cards short-circuit the load unless force is set; an empty list still counts as
        // loaded, only null triggers loading.
        if (data != null && !force) return // skipping load
        else showLoading()

        // background data loading
        Observable.create<List<Card>> {
            try {
                if (!it.isDisposed) {
                    // A missing or unavailable category yields an empty list, ending in the EMPTY
                    // state without logging the analytics event.
                    val cards: List<Card> = if (category == null || !category.isAvailable()) emptyList()
                    else {
                        App.get().sdk().analytics().logEvent("CTGRTP_lite", category.getName())
                        category.getCards()
                    }
                    // Every card is prepared on the io thread before emission, so observers only
                    // receive prepared cards.
                    cards.forEach { card -> card.prepare() }
                    it.onNext(cards)
                    it.onComplete()
                }
            } catch (e: Throwable) {
                // Any failure, including one thrown by prepare, reaches onError, which reports it
                // and falls back to the EMPTY state.
                it.onError(e)
            }
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<List<Card>>() {
                    override fun onNext(result: List<Card>) {
                        getCardsData().postValue(result)
                        showList(result)
                    }

                    override fun onError(e: Throwable) {
                        reportError(e)
                        showList(null)
                    }

                    override fun onComplete() {
                        // do nothing
                    }
                })
    }

    fun loadTags() {
        // Tags come from the cards present when this is called, which may be null before a load
        // finishes; the collected tags replace the stored ones and TagsUpdatedEvent announces the
        // change.
        AppState.collectTags(getCardsData().value)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Collection<Tag>>() {
                    override fun onNext(tags: Collection<Tag>) {
                        Settings.getInstance().setTags(tags)
                        EventBus.getDefault().post(TagsUpdatedEvent())
                    }

                    override fun onError(e: Throwable) {
                        reportError(e)
                    }

                    override fun onComplete() {
                        // do nothing
                    }
                })
    }

    protected fun getTagLimit() = AppState.getInstance().getTagLimit()

    protected open fun reportError(e: Throwable) {
        // Default reporting posts the throwable itself to the default event bus; subclasses may
        // override it.
        EventBus.getDefault().post(e)
    }

    open fun showLoading() = viewState.postValue(ViewState.LOADING)
    open fun showSearch() = viewState.postValue(ViewState.SEARCH)

    open fun showList(list: List<CardModel>?) {
        // For example null or an empty list gives EMPTY, while a single card gives FILLED.
        val state = if (list.isNullOrEmpty()) ViewState.EMPTY else ViewState.FILLED
        viewState.postValue(state)
    }
}
