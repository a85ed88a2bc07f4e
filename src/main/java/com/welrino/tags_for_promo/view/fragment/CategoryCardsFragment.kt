/*
 * Cards screen for one category that also accepts searches. Starting a search clears host state,
 * shows loading and clears the actions tags. A non-empty query list runs a search, while an empty
 * one returns to the position given in the fragment's arguments. That argument-based position is
 * also restored once the dimension observers are attached.
 */
package com.welrino.tags_for_promo.view.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.bridge.AppSettings
import app.bridge.TagsCore
import app.catalog.CategorySectionsViewModel
import app.catalog.SearchableCardsFragment
import app.core2.ListUtils
import app.di.ServiceLocator

open class CategoryCardsFragment: SearchableCardsFragment <CategorySectionsViewModel> ( ) {
  
  override fun createViewModel ( ) : CategorySectionsViewModel =
    ViewModelProvider ( this ).get ( CategorySectionsViewModel :: class.java )
  
  override fun split ( query : String ) = viewModel.split ( query )
  
  override fun onSearchRequested ( ) {
    host?.clearState ( )
    viewModel.showLoadingView ( )
    actionsView?.clearTags ( )
  }
  
  override fun onQueriesChanged ( queries : List <String> ) {
    if ( ListUtils.isNotEmpty ( queries ) ) viewModel.search ( queries ) else restoreState ( )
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
  }
  
  override fun onViewCreated ( view : View , savedInstanceState : Bundle? ) {
    super.onViewCreated ( view , savedInstanceState )
    ServiceLocator.get ( TagsCore :: class.java ).adsConfig.logEvent ( "lite_Category" , "" )
  }
  
  override fun computeActionsFlag ( ) : Int {
    // Premium or an ongoing refresh gives 7, then lite gives 5, then 4 when cards hold items and 0
    // when cards are null or empty.
    if ( AppSettings.getInstance ( ).isPremium ( ) || viewModel.refreshing ) return 7
    if ( AppSettings.getInstance ( ).isLite ( ) ) return 5
    val empty = viewModel.cards.value.isNullOrEmpty ( )
    return if ( ! empty ) 4 else 0
  }
  
  override fun observeSearch ( ) {
    // Observed with the fragment as owner, so these observers outlive a destroyed view until the
    // fragment itself is destroyed.
    viewModel.sections.observe ( this , sectionsLiveData )
    viewModel.topicsLabel.observe ( this , topicsLabelLiveData )
  }
  
  override fun observeDimens ( ) {
    super.observeDimens ( )
    restoreState ( )
  }
  
  protected open fun restoreState ( ) {
    viewModel.restorePosition ( arguments )
  }
}
