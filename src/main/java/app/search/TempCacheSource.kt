/*
 * Runs UrlTagSearch unchanged through the mediator and overrides only tableName, with a value of
 * its own.
 */
package app.search

internal class TempCacheSource(
  mediator: CompositeSearchSource.SearchService
) : UrlTagSearch(mediator) {

  override val tableName: String
    get() = "temp_2"
}
