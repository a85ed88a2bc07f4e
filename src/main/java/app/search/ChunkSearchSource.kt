package app.search

import android.content.Context
import app.model.QueryParams

/**
 * The "frbs_chunks_2" source of CompositeSearchSource. Nothing beyond its table name is called on
 * it yet, so searches give the base's empty result.
 */
internal class ChunkSearchSource(
  private val context: Context,
  private val history: QueryParams
) : TagSearchBase() {

  override val tableName: String
    get() = "frbs_chunks_2"
}
