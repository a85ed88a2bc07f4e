/*
 * Tracks a set of tags and keeps each tag's checked flag in step with membership. select adds and
 * checks a tag only while the set is under maxSelected and the config listener accepts the tag's
 * name. deselect and clearSelection uncheck tags as they leave the set.
 */
package app.filter

import app.model.SelectableTag
import app.tags.TransferRepository
import java.util.HashSet

class TopicSelection {
    private val selected = HashSet<SelectableTag>()

    fun clearSelection() {
        selected.forEach {
            it.withChecked(false)
        }
        selected.clear()
    }

    fun isSelected(topic: SelectableTag): Boolean = selected.contains(topic)

    /** Holds the tag as it is, checked or not; selectedNames gives only the checked ones. */
    fun add(topic: SelectableTag): Boolean = selected.add(topic)

    fun select(topic: SelectableTag, maxSelected: Int): Boolean =
        if (selected.size < maxSelected &&
            TransferRepository.transfer.getConfigListener().accepts(topic.name)
        ) {
            topic.withChecked(true)
            selected.add(topic)
        } else false

    fun selectedNames(): List<String> = selected
        .filter(SelectableTag::isChecked)
        .map(SelectableTag::plainName)


    /**
     * The tag is unchecked even when it was not in the set.
     */
    fun deselect(topic: SelectableTag) = selected.remove(topic).also {
        topic.withChecked(false)
    }

    companion object
}
