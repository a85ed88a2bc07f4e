package app.search

import app.model.QueryParams

/**
 * The "spbs_rng_chunks" source of CompositeSearchSource. Nothing beyond its table name is called
 * on it yet, so searches give the base's empty result.
 */
internal class ChunkedDocSource(
  private val mediator: CompositeSearchSource.SearchService,
  private val history: QueryParams
) : TagSearchBase() {

  override val tableName: String
    get() = "spbs_rng_chunks"
}
