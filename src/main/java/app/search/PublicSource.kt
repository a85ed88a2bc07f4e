/*
 * Gives the URL-based tag search, built on the given mediator, its own table name.
 */
package app.search

internal class PublicSource(
  mediator: CompositeSearchSource.SearchService
) : UrlTagSearch(mediator) {

  override val tableName: String
    get() = "public_2"
}
