/*
 * Base view model for card screens split into sections, holding the section list and the query in
 * LiveData and offering tag values as search suggestions. Subclasses may override the protected
 * getters to supply their own LiveData. They also provide the SavedStateHandle and the key under
 * which state is stored. On pause, each section's state goes into a Bundle under its id, and
 * restoreSection reads it back by the same key.
 */
package com.welrino.tags_for_promo.view.fragment

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import search.SuggestionProvider
import sections.Section

abstract class SectionsCardsViewModel : CardsViewModel(), SuggestionProvider {

    private val sectionsLiveData = MutableLiveData<List<Section>>()
    private val queryLiveData = MutableLiveData<String>()

    private fun saveSection(bundle: Bundle, section: Section) {
        // A section without state leaves no entry under its id.
        if (section.state != null) {
            bundle.putParcelable(section.id.toString(), section.state)
        } else {
            bundle.remove(section.id.toString())
        }
    }

    fun getSections(): LiveData<List<Section>> {
        return getSectionsData()
    }

    fun getQuery(): LiveData<String> {
        return getQueryData()
    }

    protected open fun getSectionsData(): MutableLiveData<List<Section>> {
        return sectionsLiveData
    }

    protected open fun getQueryData(): MutableLiveData<String> {
        return queryLiveData
    }

    override fun getSuggestions(query: String): List<String> {
        val allSuggestions = mutableListOf<String>()
        getSections().value?.forEach { section ->
            section.items.forEach {
                // only tag items are offered as suggestions
                if (it.type == 2) {
                    allSuggestions.add(it.value)
                }
            }
        }
        // The match is a case-sensitive substring test, so an empty query returns every tag value,
        // duplicates included.
        return allSuggestions.filter { it.contains(query) }
    }

    protected abstract fun getStateKey(): String

    protected abstract fun getSavedStateHandle(): SavedStateHandle

    protected fun restoreSection(bundle: Bundle?, section: Section) {
        // A null bundle leaves the section's state untouched, but a bundle lacking this id sets
        // the state to null.
        if (bundle == null) return
        @Suppress("DEPRECATION")
        val state = bundle.getParcelable<Section.State>(section.id.toString())
        section.state = state
    }

    protected open fun saveState() {
        val bundle = Bundle()
        getSections().value?.forEach {
            saveSection(bundle, it)
            // Each section is reset only after its state is copied, so the Bundle in the handle
            // becomes the record of it.
            it.reset()
        }
        getSavedStateHandle().set(getStateKey(), bundle)
    }

    override fun onPause() {
        saveState()
    }
}
