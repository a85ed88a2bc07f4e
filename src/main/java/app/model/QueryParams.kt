package app.model

/**
 * Implementers expose normalized queries together with the lower and upper ends of the count range.
 */
interface QueryParams {
    val queries: List<String>
    val minRangeCount: Int
    val maxRangeCount: Int
}
