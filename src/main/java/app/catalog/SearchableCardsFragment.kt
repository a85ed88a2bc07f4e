/*
 * Base class for card fragments that have a search view. Its observers pass a view model's
 * queries, sections and topics label to searchView and skip any update while searchView is null.
 * Subclasses attach these observers in observeSearch, which runs right after the base
 * onViewCreated.
 */
package app.catalog

import app.state.StateHolder
import com.welrino.tags_for_promo.view.fragment.CardsFragment
import com.welrino.tags_for_promo.view.widget.SearchView

abstract class SearchableCardsFragment<T : BaseSectionsViewModel> : CardsFragment<T>(),
    SearchView.Listener {
    open val queriesLiveData =
        androidx.lifecycle.Observer<List<String>> { queries ->
            searchView?.setQueries(queries)
        }
    open val sectionsLiveData: androidx.lifecycle.Observer<List<StateHolder>> =
        androidx.lifecycle.Observer<List<StateHolder>> { sections ->
            searchView?.setSections(sections)
        }
    open val topicsLabelLiveData: androidx.lifecycle.Observer<String> =
        androidx.lifecycle.Observer<String> { s -> searchView?.setTopicsLabel(s) }

    protected abstract fun observeSearch()
    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeSearch()
    }
}
