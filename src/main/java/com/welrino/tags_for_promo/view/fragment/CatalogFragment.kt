/*
 * Shows the categories in a wrapping flexbox list, and tapping one navigates to the cards screen
 * with that category's position as an argument. Setup and observeDimens both fetch the view model
 * from the fragment-scoped provider, which returns the same instance. Its cursors stream is pushed
 * into the adapter while the view lives, and dimension updates set the list's top and bottom
 * padding.
 */
package com.welrino.tags_for_promo.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.bridge.AppSettings
import butterknife.BindView
import butterknife.ButterKnife
import app.catalog.CatalogViewModel
import com.google.android.flexbox.FlexboxLayoutManager
import com.sunraylabs.tags_for_promo.R
import app.layout.Dimens
import app.base.OnItemClickListener
import app.ui.CategoryAdapter

class CatalogFragment: BaseActionsFragment ( ) {
  
  /**
   * Premium gives 7; otherwise lite gives 5; otherwise the flag is 0.
   */
  override fun computeActionsFlag ( ) : Int =
    when ( AppSettings.getInstance().isPremium() ) {
      false ->
        when ( AppSettings.getInstance().isLite () ) {
          false -> 0
          else -> 5
        }
      else -> 7
    }
  
  @BindView ( R.id.categories_recycler_view )
  lateinit var recyclerView : RecyclerView
  
  private val adapter = CategoryAdapter ( )
  
  override fun onCreateView ( inflater : LayoutInflater , container : ViewGroup? ,
                              savedInstanceState : Bundle? ) : View {
    return inflater.inflate ( R.layout.fragment_catalog , container , false )
  }
  
  private fun setupRecyclerView ( viewModel : CatalogViewModel ) {
    // With no item animator, cursor updates redraw rows without change animations.
    recyclerView.itemAnimator = null
    val layoutManager = FlexboxLayoutManager ( context )
    with ( layoutManager ) {
      setFlexDirection ( 0 )
      setFlexWrap ( 1 )
      setJustifyContent ( 0 )
    }
    recyclerView.layoutManager = layoutManager
    recyclerView.adapter = adapter
    adapter.setCategories ( viewModel.categoryMapper )
    adapter.setOnItemClickListener ( object : OnItemClickListener {
      override fun onItemClick ( view : View , position : Int ) {
        openCategory (
          position
        )
      }
    } )
  }
  
  private fun openCategory ( position : Int ) {
    // A null item at that position ends the call without navigating. The argument is the
    // category's own position field, not the adapter index.
    val category = adapter.getItem ( position ) ?: return
    val arguments = Bundle ( )
    arguments.putInt ( "position" , category.position )
    val navController = findNavController ( )
    navController.navigate ( R.id.action_catalog_to_cards , arguments )
  }
  
  override fun onResume ( ) {
    super.onResume ( )
    // Recomputes the actions bar on each resume, so a change in premium or lite state since the
    // last visit takes effect.
    updateActionsVisibility ( )
  }
  
  override fun onViewCreated ( view : View , savedInstanceState : Bundle? ) {
    super.onViewCreated ( view , savedInstanceState )
    ButterKnife.bind ( this , view )
    val viewModel = ViewModelProvider ( this ).get ( CatalogViewModel :: class.java )
    setupRecyclerView ( viewModel )
    observeDimens ( )
  }
  
  override fun onDimens ( dimens : Dimens ) {
    val bottom = dimens.get ( "bottomView" )
    val padding = dimens.get ( "topListPadding" )
    recyclerView.setPadding ( 0 , padding , 0 , bottom )
  }
  
  override fun observeDimens ( ) {
    super.observeDimens ( )
    val viewModel = ViewModelProvider ( this ).get ( CatalogViewModel :: class.java )
    viewModel.cursors.observe ( viewLifecycleOwner ) { adapter.setCursor ( it ) }
  }
}
