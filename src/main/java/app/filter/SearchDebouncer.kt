package app.filter

import androidx.appcompat.widget.SearchView
import androidx.lifecycle.v_2
import androidx.lifecycle.x_2
import androidx.lifecycle.y_2
import java.util.concurrent.TimeUnit

class SearchDebouncer {

    var queryLiveData: y_2<String>? = null
        private set
    private var subscription: ra.b_2? = null
    private val _results = x_2<String>()
    val results: v_2<String> = _results
    private var debounceMillis = 1000L
    /**
     * Typed text and submitQuery both go into this one source, so reset behaves like clearing the
     * field.
     */
    private val querySubject: jb.b_2<String> = jb.b_2.s()
    private val queryListener: SearchView.OnQueryTextListener = object : SearchView.OnQueryTextListener {

        override fun onQueryTextChange(newText: String): Boolean {
            querySubject.b(newText)
            return true
        }

        override fun onQueryTextSubmit(query: String): Boolean {
            // Returning false lets SearchView run its default submit action, while text changes
            // are consumed.
            return false
        }
    }

    fun reset() {
        submitQuery("")
    }

    fun submitQuery(value: String) = querySubject.b(value)

    fun subscribe(): SearchDebouncer {
        subscription = querySubject
            .j()
            .f(debounceMillis, TimeUnit.MILLISECONDS)
            .p(kb.a_2.b())
            .h(qa.a_2.a())
            .l { query ->
                queryLiveData?.b(query)
                _results.m(query)
            }
        return this
    }

    fun unsubscribe() {
        // This only touches the most recent subscription set by subscribe.
        subscription?.takeUnless { it.isDisposed }?.dispose()
    }
}
