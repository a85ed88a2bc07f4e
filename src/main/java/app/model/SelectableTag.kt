/*
 * A checkable list Item for a tag name with view type 2; equality and hashing use only the name,
 * so the checked flag never affects set or map lookups.
 */
package app.model

import app.model2.Item

class SelectableTag(
    override var name: String
) : Item {

    override var isChecked: Boolean = false
    override val viewType: Int = 2

    /**
     * The name with every asterisk removed, so *foo* becomes foo.
     */
    val plainName: String
        get() = name.replace("*", "")

    /**
     * Sets the flag on this same instance and returns it, so calls can be chained.
     */
    fun withChecked(flag: Boolean): SelectableTag = apply { isChecked = flag }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as SelectableTag
        return name == other.name
    }

    override fun hashCode(): Int = name.hashCode()

    fun interface CheckedFilter {
        fun accept(item: SelectableTag, wantChecked: Boolean): Boolean
    }
}
