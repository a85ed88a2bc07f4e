/*
 * A UrlTagSearch built on the given mediator whose only change is the table name it reports.
 */
package app.search

internal class TagCacheSource(
  mediator: CompositeSearchSource.SearchService
) : UrlTagSearch(mediator) {

  override val tableName: String
    get() = "tg_wtf"
}
