/*
 * Holds the section list and topics label for section-based card screens, and saves each section's
 * state into the SavedStateHandle under the subclass's stateKey when the screen pauses. Subclasses
 * write through the protected mutable getters, while observers only see the read-only LiveData
 * views that read through them. split searches the sections currently shown for matching topic
 * names.
 */
package app.catalog

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.filter.Splitter
import app.state.StateHolder

abstract class BaseSectionsViewModel : CardsViewModel(), Splitter {
    protected abstract val state: SavedStateHandle
    protected abstract val stateKey: String
    private val sectionsData = MutableLiveData<List<StateHolder>>()

    val sections: LiveData<List<StateHolder>>
        get() = sectionsMutable

    /**
     * Open so a subclass can supply its own holder; sections reads through this getter, so
     * overriding it also changes what observers receive.
     */
    protected open val sectionsMutable: MutableLiveData<List<StateHolder>>
        get() = sectionsData

    private val topicsLabelData = MutableLiveData<String>()

    val topicsLabel: LiveData<String>
        get() = topicsLabelMutable

    protected open val topicsLabelMutable: MutableLiveData<String>
        get() = topicsLabelData

    /**
     * A null state removes any earlier entry for this id, so an outdated state is not restored
     * later.
     */
    private fun saveSectionState(bundle: Bundle, section: StateHolder) {
        if (section.saveState() != null) {
            bundle.putParcelable(
                section.getStateId().toString(),
                section.saveState()
            )
        } else {
            bundle.remove(section.getStateId().toString())
        }
    }

    protected fun restoreSectionState(bundle: Bundle?, section: StateHolder) {
        bundle?.run { section.restoreState(getParcelable(section.getStateId().toString())) }
    }

    /**
     * A fresh Bundle is built on each call, so sections no longer shown are dropped from the saved
     * state; each section is reset after it is saved.
     */
    protected open fun saveState() {
        val bundle = Bundle().also { dump ->
            sections.value?.forEach { section ->
                saveSectionState(dump, section)
                section.reset()
            }
        }
        state[stateKey] = bundle
    }

    /**
     * Case-sensitive substring match that keeps duplicates: query "ca" over names "cat", "Cat",
     * "cat" returns "cat" twice, and an empty query returns every topic name.
     */
    override fun split(query: String): List<String> {
        // items of view type 2 are topics
        val names = sections.value.orEmpty()
            .flatMap { section -> section.getItems().filter { it.viewType == 2 } }
            .map { tag -> tag.name }
            .filter { it.contains(query, false) }
        return names
    }

    override fun onPause() {
        saveState()
    }
}
