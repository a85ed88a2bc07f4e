/*
 * Declares nullable counts and timestamps as a read-only view that MutableCardCounts fills in.
 */
package app.model

interface CardCounts {
    val updatedTime: Long?
    val totalCount: Int?
    val primaryCount: Int?
    val secondaryCount: Int?
    val createdTime: Long?
    val primaryTime: Long?
    val secondaryTime: Long?
}
