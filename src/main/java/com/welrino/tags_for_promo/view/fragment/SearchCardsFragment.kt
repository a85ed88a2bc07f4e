/*
 * Free-search cards screen. Starting a search clears host state, shows loading and clears the
 * actions tags, and every query list, including an empty one, goes straight to the view model's
 * search. On resume the fragment reattaches as search listener and makes the search view visible,
 * and on pause it detaches. Once the base observers exist, the model's tag names are routed to
 * queriesLiveData and topics are reloaded.
 */
package com.welrino.tags_for_promo.view.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.bridge.AppSettings
import app.bridge.TagsCore
import app.catalog.SearchViewModel
import app.catalog.SearchableCardsFragment
import app.di.ServiceLocator

class SearchCardsFragment: SearchableCardsFragment <SearchViewModel> ( ) {
  
  override fun createViewModel ( ) : SearchViewModel =
    ViewModelProvider ( this ).get ( SearchViewModel :: class.java )
  
  override fun split ( query : String ) = viewModel.split ( query )
  
  override fun onSearchRequested ( ) {
    host?.clearState ( )
    viewModel.showLoadingView ( )
    actionsView?.clearTags ( )
  }
  
  override fun onQueriesChanged ( queries : List <String> ) {
    viewModel.search ( queries )
  }
  
  override fun onClearRequested ( ) {
    viewModel.onDataRefresh ( )
  }
  
  override fun onResetRequested ( ) {
    viewModel.refresh ( )
  }
  
  override fun onPause ( ) {
    super.onPause ( )
    searchView?.listener = null
  }
  
  override fun onResume ( ) {
    super.onResume ( )
    searchView?.listener = this
    searchView?.setViewVisible ( true )
  }
  
  override fun onViewCreated ( view : View , savedInstanceState : Bundle? ) {
    super.onViewCreated ( view , savedInstanceState )
    ServiceLocator.get ( TagsCore :: class.java ).adsConfig.logEvent ( "lite_Search" , "" )
  }
  
  override fun computeActionsFlag ( ) : Int {
    // Premium or an ongoing refresh gives 7, then lite 5, then 4 with cards and 0 without.
    if ( AppSettings.getInstance ( ).isPremium ( ) || viewModel.refreshing ) return 7
    if ( AppSettings.getInstance ( ).isLite ( ) ) return 5
    val empty = viewModel.cards.value.isNullOrEmpty ( )
    return if ( ! empty ) 4 else 0
  }
  
  override fun observeSearch ( ) {
    // These observers last for the fragment's lifetime, unlike the view-lifetime tagNames
    // observer.
    viewModel.sections.observe ( this , sectionsLiveData )
    viewModel.topicsLabel.observe ( this , topicsLabelLiveData )
  }
  
  override fun observeDimens ( ) {
    super.observeDimens ( )
    // Tied to the view lifecycle, so queriesLiveData is removed along with the view.
    viewModel.tagNames.observe ( viewLifecycleOwner , queriesLiveData )
    // Runs on each observeDimens call, after queriesLiveData is attached.
    viewModel.reloadTopics ( )
  }
}
