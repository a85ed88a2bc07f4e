/*
 * Base screen for card lists, where a subclass supplies its view model. onViewCreated binds the
 * views, sets up the root's layout transition and the RecyclerView, then subscribes to the model's
 * cards, load state, title and empty-state size. Cards go to a SectionsAdapter and refresh the
 * actions bar, and load state switches between the progress view and the list. Dimension updates
 * set the list padding and vertically center the progress view. The actions listener is set only
 * between onResume and onPause.
 */
package com.welrino.tags_for_promo.view.fragment

import android.animation.LayoutTransition
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bridge.AppSettings
import app.bridge.TagsCore
import butterknife.BindView
import butterknife.ButterKnife
import app.catalog.CardsViewModel
import app.catalog.LoadState
import com.welrino.tags_for_promo.view.widget.ActionsView
import com.welrino.tags_for_promo.view.widget.ProgressView
import com.sunraylabs.tags_for_promo.R
import app.di.ServiceLocator
import app.layout.Dimens
import app.model.TagGroup
import ui.SectionsAdapter

abstract class CardsFragment<out T: CardsViewModel> : BaseActionsFragment ( ) , ActionsView.ActionsListener {
  
  protected abstract fun createViewModel ( ) : T
  
  /**
   * Built on first read by the subclass's createViewModel, then reused for the fragment's life.
   */
  protected val viewModel : T by lazy ( this :: createViewModel )
  
  private lateinit var layoutManager : LinearLayoutManager
  
  @BindView ( R.id.cards_recycler_view )
  lateinit var recyclerView : RecyclerView
  
  @BindView ( R.id.cards_progress_view )
  lateinit var progressView : ProgressView
  
  /**
   * PREVENT_WHEN_EMPTY makes the RecyclerView hold back saved scroll state until the adapter has
   * items, so a restored position survives an empty first list.
   */
  private val adapter = SectionsAdapter ( ).apply {
    stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
  }
  
  /**
   * Animates size changes of the root's children, with no start delay for siblings when a child
   * disappears; the cast requires the root view to be a ViewGroup.
   */
  protected fun setupLayoutTransition ( ) {
    val transition = LayoutTransition ( )
    transition.enableTransitionType ( LayoutTransition.CHANGING )
    transition.setStartDelay (
      LayoutTransition.CHANGE_DISAPPEARING , 0
    )
    ( view as ViewGroup? )?.layoutTransition = transition
  }
  
  protected fun setupRecyclerView ( ) {
    layoutManager = LinearLayoutManager ( context )
    recyclerView.layoutManager = layoutManager
    recyclerView.adapter = adapter
    // Registers the view model with the fragment's lifecycle, so it receives lifecycle events
    // directly.
    lifecycle.addObserver ( viewModel )
  }
  
  private fun centerProgressView ( root : View , top : Int , bottom : Int ) {
    val availableHeight = root.height - top - bottom
    ( progressView.layoutParams as ViewGroup.MarginLayoutParams ).apply {
      // Here height is the progress view's layout-params height. Example: root 1000, top 100 and
      // bottom 200 leave 700 free, and a height of 300 gives a top margin of 200.
      topMargin = ( availableHeight - height ) / 2
    }
    progressView.requestLayout ( )
  }
  
  private val layoutSizeObserver = Observer <Pair <Int , Int>> { size -> updateProgressSize ( size ) }
  
  private fun updateProgressSize ( size : Pair <Int , Int> ) {
    val theme = ServiceLocator.get ( TagsCore :: class.java ).theme
    progressView.applyState (
      size.first ,
      size.second ,
      theme.dividerColor ,
      theme.menuIconColor
    )
  }
  
  private val itemsObserver = Observer <List <TagGroup>?> { items -> submitItems ( items ) }
  
  private val titleObserver = Observer <String ?> { title -> updateProgressText ( title ) }
  
  private fun updateProgressText ( title : String ? ) {
    title?.let ( progressView :: setText )
  }
  
  private val stateObserver = Observer <LoadState> { state -> showState ( state ) }
  
  /**
   * Only LOADING and POPULATED are handled by name. Any other state, including null, shows the
   * progress view with the small shake, and only POPULATED stops the animation.
   */
  open fun showState ( state : LoadState? ) {
    when ( state ) {
      LoadState.LOADING -> {
        progressView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        progressView.startLargeShake ( )
      }
      LoadState.POPULATED -> {
        progressView.stopAnimation ( )
        progressView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
      }
      else -> {
        progressView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        progressView.startSmallShake ( )
      }
    }
  }
  
  protected fun submitItems ( items : List <TagGroup>? ) {
    adapter.submitList ( items )
    updateActionsVisibility ( )
    // The actions bar is refreshed only while the model is refreshing and no tags are selected; in
    // every other case the method returns after the visibility update.
    if ( ! viewModel.refreshing || ! AppSettings.getInstance ( ).selectedTags.isEmpty ( ) ) return
    actionsView?.refreshState ( )
  }
  
  override fun onNoSelection ( ) {
    viewModel.copyHashtags ( )
  }
  
  override fun onCreateView (
    inflater : LayoutInflater ,
    container : ViewGroup? ,
    savedInstanceState : Bundle?
  ) : View {
    return inflater.inflate ( R.layout.fragment_cards , container , false )
  }
  
  override fun onPause ( ) {
    super.onPause ( )
    actionsView?.listener = null
  }
  
  override fun onResume ( ) {
    super.onResume ( )
    actionsView?.listener = this
  }
  
  override fun onViewCreated ( view : View , savedInstanceState : Bundle? ) {
    super.onViewCreated ( view , savedInstanceState )
    ButterKnife.bind ( this , view )
    setupLayoutTransition ( )
    setupRecyclerView ( )
    observeDimens ( )
  }
  
  override fun onDimens ( dimens : Dimens ) {
    val bottom = dimens.get ( "bottomView" )
    val top = dimens.get ( "topView" )
    val padding = dimens.get ( "topListPadding" )
    recyclerView.setPadding ( 0 , padding , 0 , bottom )
    // Posted so that centering runs after layout, when root.height has been measured.
    view?.let { root -> root.post { centerProgressView ( root , top , bottom ) } }
  }
  
  override fun observeDimens ( ) {
    super.observeDimens ( )
    // All four observers use viewLifecycleOwner, so they detach when the view is destroyed and are
    // added again for a new view.
    viewModel.cards.observe (
      viewLifecycleOwner ,
      itemsObserver
    )
    viewModel.loadState.observe (
      viewLifecycleOwner ,
      stateObserver
    )
    viewModel.title.observe (
      viewLifecycleOwner ,
      titleObserver
    )
    viewModel.emptyState.observe (
      viewLifecycleOwner ,
      layoutSizeObserver
    )
  }
}
