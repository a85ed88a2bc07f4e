package app.catalog

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.bridge.TagsCore
import app.db.CursorMapper
import app.di.ServiceLocator
import com.welrino.tags_for_promo.model.local.Category
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * View Model that loads the catalog cursor from the database.
 *
 * A mapper converts cursor rows to [Category] objects.
 */
class CatalogViewModel : ViewModel() {

    /**
     * Core service that gives access to the database.
     */
    private val database = ServiceLocator.get(TagsCore::class.java)

    /**
     * Mapper for extract db rows to in-memory objects.
     */
    val categoryMapper: CursorMapper<Category> = object : CursorMapper<Category>() {
        /**
         * Mapping row to object.
         */
        override fun map(cursor: Cursor): Category =
            database.tagRepository.createModel<Category>(cursor, Category::class.java)
    }

    /**
     * Read-only view of _cursors; it stays unset until a load succeeds.
     */
    val cursors: LiveData<Cursor>
        get() = _cursors

    /**
     * Holds the cursor loaded from the database.
     */
    private val _cursors = MutableLiveData<Cursor>()

    /**
     * Load data from db.
     */
    init {
        viewModelScope.launch {
            // Failures are caught here and dropped: only onSuccess is handled, so on error no
            // cursor is posted and observers see nothing.
            runCatching {
                // The query runs on the IO dispatcher, and viewModelScope cancels it if the view
                // model is cleared first.
                withContext(Dispatchers.IO) {
                    database.tagRepository.getCategoriesCursor()
                }
            }.onSuccess { cursor ->
                _cursors.postValue(cursor)
            }
        }
    }

    /**
     * Releases the loaded cursor when the view model is cleared.
     */
    override fun onCleared() {
        _cursors.value?.close()
        super.onCleared()
    }
}
