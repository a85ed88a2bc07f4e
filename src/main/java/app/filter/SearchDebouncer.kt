/*
 * Debounces search text. Changes from the SearchView listener or from submitQuery go into a
 * PublishSubject. Once subscribe has run, a query that stays unchanged for debounceMillis is
 * delivered on the main thread to queryLiveData and to results. Values pushed before subscribe or
 * after unsubscribe are never delivered.
 */
package app.filter

import androidx.appcompat.widget.SearchView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class SearchDebouncer {

    var queryLiveData: Observer<String>? = null
        private set
    private var subscription: Disposable? = null
    private val _results = MutableLiveData<String>()
    val results: LiveData<String> = _results
    private var debounceMillis = 1000L
    private val querySubject: PublishSubject<String> = PublishSubject.create()
    private val queryListener: SearchView.OnQueryTextListener = object : SearchView.OnQueryTextListener {

        override fun onQueryTextChange(newText: String): Boolean {
            // Every keystroke is pushed, and debounce later keeps only the last value of a burst.
            querySubject.onNext(newText)
            return true
        }

        override fun onQueryTextSubmit(query: String): Boolean {
            // Returning false leaves submit handling to the SearchView.
            return false
        }
    }

    fun reset() {
        submitQuery("")
    }

    fun submitQuery(value: String) = querySubject.onNext(value)

    fun subscribe(): SearchDebouncer {
        subscription = querySubject
            .serialize()
            .debounce(debounceMillis, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { query ->
                queryLiveData?.onChanged(query)
                _results.value = query
            }
        return this
    }

    fun unsubscribe() {
        subscription?.takeUnless { it.isDisposed }?.dispose()
    }
}
