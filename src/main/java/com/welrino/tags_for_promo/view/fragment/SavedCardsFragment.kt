/*
 * Cards screen for saved sets: it logs an open event after view setup and reloads saved data once
 * the base observers exist.
 */
package com.welrino.tags_for_promo.view.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.bridge.AppSettings
import app.bridge.TagsCore
import app.catalog.SavedViewModel
import app.di.ServiceLocator

class SavedCardsFragment: CardsFragment <SavedViewModel> ( ) {
  
  override fun createViewModel ( ) : SavedViewModel =
    ViewModelProvider ( this ).get ( SavedViewModel :: class.java )
  
  override fun onViewCreated ( view : View , savedInstanceState : Bundle? ) {
    super.onViewCreated ( view , savedInstanceState )
    ServiceLocator.get ( TagsCore :: class.java ).adsConfig.logEvent ( "lite_Saved" , "" )
  }
  
  override fun computeActionsFlag ( ) : Int {
    // isSavedPromo gives 15 whatever the cards hold; otherwise the flag is 12 with cards and 8
    // when cards are null or empty. Premium and lite are not checked here.
    if ( AppSettings.getInstance().isSavedPromo() ) return 15
    val empty = viewModel.cards.value.isNullOrEmpty ( )
    return if ( ! empty ) 12 else 8
  }
  
  override fun observeDimens ( ) {
    super.observeDimens ( )
    // The load runs after the observers are attached, so its result reaches them.
    viewModel.onDataRefresh ( )
  }
}
