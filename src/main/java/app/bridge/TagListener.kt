/*
 * Callback that is invoked with a selected TagItem.
 */
package app.bridge

interface TagListener {
    fun onTagSelected(tag: TagItem)
}
