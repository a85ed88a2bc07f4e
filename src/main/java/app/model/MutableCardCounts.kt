/*
 * Gives CardCounts writable properties, all null until set, so callers can fill counts and
 * timestamps one field at a time.
 */
package app.model

class MutableCardCounts : CardCounts {
    override var createdTime: Long? = null
    override var primaryTime: Long? = null
    override var secondaryTime: Long? = null
    override var primaryCount: Int? = null
    override var secondaryCount: Int? = null
    override var totalCount: Int? = null
    override var updatedTime: Long? = null
}
