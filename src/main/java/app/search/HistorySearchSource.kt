package app.search

import app.model.GeneratorRequest
import app.model.Progress.GroupProgress
import app.model.TagList
import app.model.TagQuery
import io.reactivex.Observable

/**
 * The generator's history: the last queries and the way they were fetched are kept in the tag
 * query store; a query's tags come from the stored results, else from the category source.
 */
class HistorySearchSource(
    private val loader: TagQuery,
    private val category: CategorySearchSource,
    private val store: SnippetSearchSource.ResultStore,
    val index: DocIndex
) : TagSearchBase() {

    override val tableName: String
        get() = "history"

    fun saveTags(queries: List<String>) {
        loader.setQueryTags(queries)
        loader.save()
    }

    fun persistRequest(request: GeneratorRequest) {
        loader.setGeneratorSource(request.pageSize)
        loader.save()
    }

    fun applyRequest(request: GeneratorRequest) {
        saveTags(request.queries)
        persistRequest(request)
    }

    override fun searchTags(query: String, maxResults: Int, prioritized: Boolean, multiProgress: GroupProgress): Observable<TagList> =
        Observable.defer {
            store.getResponse(query)?.let { Observable.just(it) }
                ?: category.searchTags(query, maxResults, prioritized, multiProgress)
        }
}
