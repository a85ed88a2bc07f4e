/*
 * An Item whose equals and hashCode both cover all four fields: name, view type, checked flag and
 * the nullable hashCodeValue. Because name and isChecked are var, editing them changes the hash of
 * a Row that is already stored.
 */
package app.model2

class Row(
    override var name: String,
    override val viewType: Int,
    override var isChecked: Boolean,
    private var hashCodeValue: Long?,
) : Item {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Row) return false
        if (name != other.name) {
            return false
        }
        if (viewType != other.viewType) {
            return false
        }
        if (isChecked != other.isChecked) {
            return false
        }
        if (hashCodeValue != other.hashCodeValue) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + viewType
        result = 31 * result + isChecked.hashCode()
        // A null hashCodeValue adds 0, as does 0L, so those two collide in the hash while equals
        // still tells them apart.
        result = 31 * result + (hashCodeValue?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Row" +
            "(name=" + name +
            ", viewType=" + viewType +
            ", isChecked=" + isChecked +
            ", hashCodeValue=" + hashCodeValue +
            ")"
    }
}
