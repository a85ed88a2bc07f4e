/*
 * A list entry contract: a fixed view type, an editable name and a checked flag.
 */
package app.model2

interface Item {
    val viewType: Int

    var name: String

    var isChecked: Boolean
}
