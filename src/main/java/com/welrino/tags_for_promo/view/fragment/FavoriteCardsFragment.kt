/*
 * Cards screen for favorites. It logs an open event after the base view setup, builds a
 * fragment-scoped FavoritesViewModel, and triggers a data refresh once the base observers are
 * attached.
 */
package com.welrino.tags_for_promo.view.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.bridge.AppSettings
import app.di.ServiceLocator
import app.bridge.TagsCore
import app.catalog.FavoritesViewModel

class FavoriteCardsFragment: CardsFragment <FavoritesViewModel> ( ) {
  
  override fun onViewCreated ( view : View , savedInstanceState : Bundle? ) {
    super.onViewCreated ( view , savedInstanceState )
    ServiceLocator.get ( TagsCore :: class.java ).adsConfig.logEvent ( "lite_Favorite" , "" )
  }
  
  override fun createViewModel ( ) : FavoritesViewModel =
    ViewModelProvider ( this ).get ( FavoritesViewModel :: class.java )
  
  override fun computeActionsFlag ( ) : Int {
    // Premium gives 7, lite 5, then 4 with cards and 0 without; unlike the searchable screens, a
    // refresh in progress does not force 7.
    if ( AppSettings.getInstance().isPremium() ) return 7
    if ( AppSettings.getInstance().isLite() ) return 5
    val empty = viewModel.cards.value.isNullOrEmpty ( )
    return if ( ! empty ) 4 else 0
  }
  
  override fun observeDimens ( ) {
    super.observeDimens ( )
    // The load runs after super has attached the observers, so its output is observed.
    viewModel.onDataRefresh ( )
  }
}
