package app.search

/**
 * The "doc" source of CompositeSearchSource over the device's document index. Nothing beyond its
 * table name is called on it yet, so searches give the base's empty result.
 */
internal class DocSource(
  private val index: DocIndex,
  private val mediator: CompositeSearchSource.SearchService
) : TagSearchBase() {

  override val tableName: String
    get() = "doc"
}
