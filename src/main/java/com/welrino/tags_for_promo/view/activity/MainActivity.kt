/*
 * Hosts the main screen: a toolbar inside a collapsing app bar, a navigation host driven by a
 * bottom navigation bar, a search view, an actions view, a socials view, a loading overlay and an
 * ad banner. onCreate binds the views with ButterKnife, styles the toolbar, seeds the shared
 * bounds store, installs layout transitions and wires navigation. onPostCreate and each config
 * response then attach loadListener to the shared tag sync task and run it on the app executor.
 * While the task runs, the overlay replaces the content. Whenever the app bar or bottom container
 * changes, their heights are written to the bounds store so lists can pad themselves. EventBus
 * events are handled only between onResume and onPause; the copy event may show an interstitial ad
 * before the socials view appears.
 */
package com.welrino.tags_for_promo.view.activity

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import app.ads.BannerListener
import app.ads.interstitial.InterstitialManager
import app.ads.AdsBaseActivity
import app.billing4.SyncTask
import app.bridge.AppSettings
import app.bridge.CoreAccess
import app.bridge.TagItem
import app.bridge.TagsCore
import app.bridge.TagsObserver
import app.bridge.TagsSyncTask
import app.config.AppConstants
import app.tags2.TagKeyStore
import app.core2.AppCharsets
import app.core2.ErrorLogger
import app.core2.MainThread
import app.di.ServiceLocator
import app.dialog.MessageDialog
import app.events.BadgeEvent
import app.events.ClearTagsEvent
import app.events.FeatureEvent
import app.events.TagsChangedEvent
import app.events.TagsUpdateEvent
import app.layout.ViewAnimations
import app.layout.ViewUtils
import app.tags2.TagsSettings
import app.tags2.TagTheme
import app.ui.bind.SearchScreen
import app.util.ActivityUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.fenlavo.ads.banner.BannerAds
import com.fenlavo.ads.model.AdsError
import com.fenlavo.common.view.viewmodel.ChecksViewModel
import com.fenlavo.common.view.viewmodel.Check
import com.fenlavo.common.view.widget.PulsingIconLayout
import com.welrino.tags_for_promo.view.fragment.BaseActionsFragment
import com.welrino.tags_for_promo.view.widget.ActionsView
import com.welrino.tags_for_promo.view.widget.LoadingDataView
import com.welrino.tags_for_promo.view.widget.SearchView
import com.welrino.tags_for_promo.view.widget.SocialsView
import com.sunraylabs.tags_for_promo.R
import butterknife.BindDimen
import butterknife.BindView
import butterknife.ButterKnife
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.lang.ref.WeakReference

class MainActivity : AdsBaseActivity(), SearchScreen {

    /**
     * No drawer is attached, and the fallback returns false. So when NavigationUI cannot navigate
     * up, onSupportNavigateUp falls through to the superclass. The five listed destinations show
     * no back arrow.
     */
    private val topLevelConfig: AppBarConfiguration = AppBarConfiguration.Builder(
        // Top level destinations for which a back arrow should not be shown.
        setOf(
            R.id.navigation_catalog,
            R.id.navigation_tops,
            R.id.navigation_search,
            R.id.navigation_favorite,
            R.id.navigation_saved
        )
    )
     .setOpenableLayout(null)
    .setFallbackOnNavigateUpListener( { false } )
    .build()
    /**
     * Read once from the core when the activity is built. It supplies icon and title tints and is
     * released in onDestroy.
     */
    private val tagTheme: TagTheme = CoreAccess.getCore().theme
    /**
     * The shared sync task. loadListener is attached in registerListeners and detached in
     * onDestroy, and its running state also blocks ad checks in createViewModel.
     */
    private val hashtagsLoader: TagsSyncTask = CoreAccess.getCore().tagsSyncTask

    private lateinit var navController: NavController

    @BindDimen(R.dimen.xxxhp_size)
    @JvmField
    var minBannerHeight: Int = 0

    /**
     * Top padding applied to the banner while it is visible. It is reset to 0 when the banner is
     * hidden.
     */
    @BindDimen(R.dimen.l_size)
    @JvmField
    var margin = 0
    /**
     * Hidden while tags load. Its height, or 0 when GONE, is published as "bottomView" by
     * publishLayoutBounds.
     */
    @BindView(R.id.bottom_container)
    lateinit var bottomContainer: LinearLayout

    @BindView(R.id.bottom_navigation)
    lateinit var bottomNavigationView: BottomNavigationView
    /**
     * Overlay shown by loadListener.onStart and faded out on completion or error.
     */
    @BindView(R.id.loading_layout)
    lateinit var loadingView: LoadingDataView

    @BindView(R.id.actions_view)
    override lateinit var actionsView: ActionsView

    @BindView(R.id.socials_view)
    lateinit var socialsView: SocialsView

    @BindView(R.id.app_bar_view)
    lateinit var appBarLayout: AppBarLayout

    @BindView(R.id.toolbar)
    lateinit var toolbar: Toolbar

    @BindView(R.id.search_view)
    override lateinit var searchView: SearchView

    /**
     * onTagSelected switches to the UI thread itself. The other callbacks change views directly, so
     * they must be called on the main thread.
     */
    private val loadListener: TagsObserver<Unit> = object : TagsObserver<Unit>() {

        private val accentColor: Int = tagTheme.accentColor

        // The item's name, icon and color are shown on the loading overlay while the task moves
        // through tags.
        override fun onTagSelected(progress: TagItem) {
            runOnUiThread {
                loadingView.bind(progress.name, progress.icon, progress.color )
            }
        }

        // Hides the search view and bottom bar so that only the overlay is visible. Unlike the
        // other callbacks, it does not check whether the activity is dead.
        override fun onStart() {
            searchView.visibility  = View.GONE
            bottomContainer.visibility = View.GONE
            loadingView.visibility = View.VISIBLE
            loadingView.startLoading()
        }

        override fun onCompleted() {
            // The task runs on the executor, so the result can arrive after the activity is gone.
            // In that case nothing is touched. Otherwise the content comes back, settings are
            // saved and the language list is refreshed.
            if (!ActivityUtils.isDead(this@MainActivity)) {
                searchView.visibility = View.VISIBLE
                bottomContainer.visibility = View.VISIBLE
                loadingView.stopLoading()
                ViewAnimations.hide(loadingView)
                AppSettings.getInstance().save()
                searchView.refreshLanguages()
                showPayWall(false, 2)
            }
        }

        // Restores the same views as onCompleted. A NetworkUnavailableException leads to the retry
        // dialog; any other error is shown as its toString text in a plain dialog.
        override fun onError(e: Throwable) {
            if (!ActivityUtils.isDead(this@MainActivity)) {
                searchView.visibility = View.VISIBLE
                bottomContainer.visibility = View.VISIBLE
                loadingView.stopLoading()
                ViewAnimations.hide(loadingView)
                if (e is TagsSyncTask.NetworkUnavailableException) {
                    showHashtagsUpdateDialog()
                } else {
                    MessageDialog.Builder().setTitle(AppCharsets.getInstance().context.getString(R.string.error)).setMessage(e.toString())
                        .setPositiveText(android.R.string.ok).build().showCurrent()
                }
            }
        }
    }

    /**
     * Gives the app bar a fresh LayoutTransition. Each time an animated change ends, the bounds
     * store is refreshed, so the stored top height matches the final layout rather than an
     * intermediate frame. The start callback does nothing.
     */
    private fun installLayoutTransition() {
        val appBar = appBarLayout
        val transition = LayoutTransition()
        val activity = this@MainActivity
        transition.addTransitionListener(object : LayoutTransition.TransitionListener {
            override fun startTransition(
                transition: LayoutTransition,
                container: ViewGroup,
                view: View,
                transitionType: Int
            ) {
            }

            override fun endTransition(
                transition: LayoutTransition,
                container: ViewGroup,
                view: View,
                transitionType: Int
            ) {
                activity.calculateBounds(appBar)
            }
        })
        appBarLayout.layoutTransition = transition
    }

    /**
     * Alive, not merely resumed: ActivityUtils.isAlive decides.
     */
    override val isActive: Boolean
        get() = ActivityUtils.isAlive(this)

    /**
     * Called from onPostCreate and again from every onConfigResponse. Each call attaches the
     * observer before the task is submitted, so the task's callbacks can reach it.
     */
    private fun registerListeners() {
        hashtagsLoader.attach(loadListener)
        ServiceLocator.getApp().executor.execute(hashtagsLoader)
    }

    /**
     * Drops the app bar's transition so the next layout change applies without animation. After
     * 100 ms a new transition is installed through the companion helper. Banner loads, clears,
     * updates and copies all go through here.
     */
    private fun suspendLayoutTransition() {
        appBarLayout.layoutTransition = null
        val activity = this
        appBarLayout.postDelayed( { installLayoutTransitionLater(activity) }, 100L )
    }

    /**
     * A null view is ignored. The passed view only supplies the message queue: the post runs after
     * the pending layout pass, and publishLayoutBounds then reads the app bar and bottom container
     * heights, not this view's.
     */
    fun calculateBounds(view: View?) {
        if (view != null) {
            val activity = this
            view.post { publishLayoutBounds(activity) }
        }
    }

    /**
     * After the base class handles the config, the search label is updated and the tag task is
     * attached and run again.
     */
    override fun onConfigResponse(info: SyncTask.SyncResponse) {
        super.onConfigResponse(info)
        searchView.updateLabel()
        registerListeners()
    }

    /**
     * Delivered through EventBus, so it runs only while the activity is registered. The message is
     * the generic error text, a newline, then the exception text.
     */
    @Subscribe
    override fun handleError(e: Throwable) {
        if (ActivityUtils.isAlive(this)) {
            MessageDialog.Builder()
                .setTitle(getString(R.string.error_title))
                .setMessage(getString(R.string.error_unknown) + '\n'.toString() + e.toString())
                .setPositiveText(android.R.string.ok)
                .build().showCurrent()
        }
    }

    /**
     * The nav host is the primary navigation fragment. Its first child is the displayed
     * destination, and the result is null when there is no primary fragment.
     */
    private fun currentFragment(): Fragment? {
        val host = supportFragmentManager.primaryNavigationFragment
        return if (host == null) {
            null
        } else {
            host.childFragmentManager.fragments[0]
        }
    }

    /**
     * Only fragments extending BaseActionsFragment have their action visibility recomputed. Any
     * other fragment is left as it is.
     */
    private fun refreshCurrentFragment() {
        val current = currentFragment()
        if (current is BaseActionsFragment) {
            current.updateActionsVisibility()
        }
    }

    /**
     * Sets starting values in the bounds store. For example, a 56 px FAB size gives 112 for both
     * topView and bottomView. publishLayoutBounds later overwrites those two with measured
     * heights, while topListPadding is set only here.
     */
    private fun applyListPadding() {
        val listBottomPadding = resources.getDimension(R.dimen.fab_button_size).toInt() * 2
        ServiceLocator.get(TagsCore::class.java).boundsStore
            .setPlace("topListPadding", resources.getDimension(R.dimen.m_size).toInt())
            .setPlace("topView", listBottomPadding)
            .setPlace("bottomView", listBottomPadding)
            .apply()
    }

    /**
     * Enabling CHANGING also animates resizes of the container's own children. A zero start delay
     * for CHANGE_DISAPPEARING makes siblings close the gap at once when a child leaves. Each
     * container gets its own LayoutTransition instance, and the app bar's is set last by
     * installLayoutTransition.
     */
    private fun setupLayoutTransitions() {
        var transitionGroup: ViewGroup = findViewById<FrameLayout>(R.id.fragment_container)!!
        var transition = LayoutTransition()
        transition.enableTransitionType(LayoutTransition.CHANGING)
        transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0L)
        transitionGroup.layoutTransition = transition
        transitionGroup = this.bottomContainer
        transition = LayoutTransition()
        transition.enableTransitionType(LayoutTransition.CHANGING)
        transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0L)
        transitionGroup.layoutTransition = transition
        installLayoutTransition()
    }

    /**
     * Must run after ButterKnife.bind and setupToolbar, because setupActionBarWithNavController
     * needs the support action bar to exist. Bottom item selection is routed through
     * bindBottomNavigation so that navigation can wait for an ad.
     */
    private fun setupNavigation() {
        var activity = this
        var fragment = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main) as NavHostFragment)
        this.navController = fragment.navController
        this.bottomNavigationView.setOnItemReselectedListener({ menuItem ->
            onBottomNavReselected(activity, menuItem)
        })
        // Set up ActionBar
        NavigationUI.setupActionBarWithNavController(this, this.navController, this.topLevelConfig)

        // Tint the back icon and show or hide the search view for each destination
        this.navController.addOnDestinationChangedListener { controller, destination, bundle ->
            val actionBar = this.supportActionBar
            // The back icon is loaded and tinted again on every destination change, which keeps it
            // in the theme's menu icon color.
            if (actionBar != null) {
                val backIcon = AppCompatResources.getDrawable(this, R.drawable.ic_back)
                DrawableCompat.setTint(backIcon!!, this.tagTheme.menuIconColor)
                actionBar.setHomeAsUpIndicator(backIcon)
            }
            // The search view shows only on the search and category destinations. Opening
            // favorites or saved hides that item's badge.
            when(destination.id) {
                R.id.navigation_catalog -> {
                    setSearchViewVisible(false)
                }
                R.id.navigation_tops -> {
                    setSearchViewVisible(false)
                }
                R.id.navigation_search -> {
                    setSearchViewVisible(true)
                }
                R.id.navigation_category -> {
                    setSearchViewVisible(true)
                }
                R.id.navigation_favorite -> {
                    setSearchViewVisible(false)
                    showBadge(BadgeEvent(false, R.id.menu_item_favorite))
                }
                R.id.navigation_saved -> {
                    setSearchViewVisible(false)
                    showBadge(BadgeEvent(false, R.id.menu_item_saved))
                }
            }
            // Rebuilds the options menu so onCreateOptionsMenu can recompute the language item for
            // the new destination.
            invalidateOptionsMenu()
        }
        bindBottomNavigation(this.bottomNavigationView, this.navController)
    }

    /**
     * Reselecting the catalog item while on the category screen pops back to catalog and keeps
     * catalog on the stack. Every other reselection does nothing.
     */
    private fun onBottomNavReselected(activity: MainActivity, menuItem: MenuItem) {
        val destination = activity.navController.currentDestination
        val destId: Int? = destination?.id
        if (menuItem.itemId == R.id.menu_item_catalog && destId != null && destId == R.id.navigation_category) {
            activity.navController.popBackStack(R.id.navigation_catalog, false)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(this.toolbar)
        this.toolbar.setTitleTextColor(this.tagTheme.menuIconColor)
        setTitle("#4\u2665")
    }

    /**
     * The destination listener holds the bar only through a WeakReference. Once the view is
     * collected, the listener removes itself from the controller on the next change.
     */
    private fun bindBottomNavigation(navView: NavigationBarView, navController: NavController) {
        var activity = this
        navView.setOnItemSelectedListener { menuItem -> onBottomNavItemSelected(activity, navController, menuItem) }
        val viewReference = WeakReference<NavigationBarView>(navView)
        // Checks the menu item that matches the destination or one of its parents;
        // unregisters itself once the view is gone
        navController.addOnDestinationChangedListener(object : NavController.OnDestinationChangedListener {
            override fun onDestinationChanged(controller: NavController, destination: NavDestination, bundle: Bundle?) {

                val view = viewReference.get()
                if (view == null) {
                    navController.removeOnDestinationChangedListener(this)
                    return
                }
                val menu = view.menu
                // For each menu item, walks the destination and its parent graphs and checks the
                // item whose id matches one of them. Items are never unchecked here.
                var h = 0
                val size = menu.size()
                while (h < size) {
                    val item = menu.getItem(h)
                    for (child in destination.hierarchy) {
                        if (child.id == item.itemId) {
                            item.isChecked = true
                            break
                        }
                    }
                    h++
                }
            }
        })
    }
    /**
     * Returning true right away lets the bar mark the item as selected. The actual navigation
     * happens only when showAdThen invokes its callback.
     */
    private fun onBottomNavItemSelected(activity: MainActivity, navController: NavController, item: MenuItem): Boolean {
        activity.showAdThen(
            "iForward"
        ) {
            NavigationUI.onNavDestinationSelected(item, navController)
        }
        return true
    }

    /**
     * Confirming resubmits the sync task to the executor; declining closes the activity.
     */
    private fun showHashtagsUpdateDialog() {
        MessageDialog.createWithMessage(AppCharsets.getInstance().context.getString(R.string.hashtags_update_message))
            .setListener(object : MessageDialog.Listener() {
                override fun onPositiveClick(action: String, token: Any?) {
                    ServiceLocator.getApp().executor.restart(hashtagsLoader)
                }

                override fun onNegativeClick(action: String, token: Any?) {
                    finish()
                }
            })
            .showCurrent()
    }

    /**
     * There are three paths. If ads are not allowed, afterAd runs at once. If the copy dialog
     * should show, the interstitial and afterAd wait for its positive button. Otherwise the
     * interstitial is tried immediately. In both ad paths afterAd runs on the main handler 200 ms
     * later.
     */
    private fun runWithInterstitialAd(prefix: String, afterAd: Runnable) {
        var activity = this
        if (isAdAllowed(prefix)) {
            val settings = (ServiceLocator.getCore() as TagsCore).getValues<TagsSettings>()
            if (settings.shouldShowCopyDialog()) {
                // Only the positive click is handled, so afterAd runs only after the user confirms
                // this dialog.
                MessageDialog.Builder()
                    .setMessage(R.string.hashtags_copied_2)
                    .setPositiveText(android.R.string.ok)
                    .build()
                    .setListener(object : MessageDialog.Listener() {
                        override fun onPositiveClick(action: String, token: Any?) {
                            activity.tryShowInterstitial()
                            MainThread.handler.postDelayed({ runAction(afterAd) }, 200L)
                        }
                    })
                    .showIfActive(activity)
            } else {
                activity.tryShowInterstitial()
                MainThread.handler.postDelayed({ runAction(afterAd) }, 200L)
            }
        } else {
            runAction(afterAd)
        }
    }

    /**
     * The error listener is set before the base class configures the manager, so interstitial
     * errors are logged through ErrorLogger.
     */
    override fun configureInterstitial(interstitialAds: InterstitialManager, keyStore: TagKeyStore) {
        interstitialAds.setListener(object : BannerListener() {
            override fun onError(adsError: AdsError) {
                ErrorLogger.log("Interstitial AdsError", adsError.toString())
            }
        })
        super.configureInterstitial(interstitialAds, keyStore)
    }

    /**
     * Every ad check also fails while the tag sync task is running, so no ad interrupts loading.
     * The `== true` comparison turns the base result into a plain Boolean.
     */
    @SuppressLint("StaticFieldLeak")
    override fun createViewModel(): ChecksViewModel.SyncChecksViewModel {
        return object : ChecksViewModel.SyncChecksViewModel() {
            override fun createAdCheck(isExit: Boolean, prefix: Int): Check {
                return object : Check.ShowAdCheck(isExit, prefix) {
                    override fun evaluate(): Boolean {
                        return !hashtagsLoader.isRunning() && super.evaluate() == true
                    }
                }
            }
        }
    }

    override fun onCommand4() {
        openActivityWithAdResult(PromoPayWallActivity::class.java)
    }

    /**
     * The nav stack is popped when there is an earlier entry. If there is none, or the pop fails,
     * default back handling runs.
     */
    override fun onBackPressed() {
        if (this.navController.previousBackStackEntry == null || !this.navController.popBackStack()) {
            super.onBackPressed()
        }
    }

    /**
     * The theme is set and the promo theme loaded before super.onCreate, so inflated views pick
     * them up. Binding must follow setContentView, and navigation setup comes last because it uses
     * the bound views and toolbar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)

        CoreAccess.getCore().themeManager.loadPromoTheme(this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        ButterKnife.bind(this)
        setupToolbar()
        applyListPadding()
        setupLayoutTransitions()
        setupNavigation()

    }

    /**
     * The theme item shows the day icon in dark mode and the night icon otherwise. The language
     * item is visible only on search and category.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menuInflater.inflate(R.menu.menu_main, menu)

        menu.findItem(R.id.action_theme).setIcon(
            if (CoreAccess.getCore().themeManager.isDarkTheme())
                R.drawable.ic_day
            else
                R.drawable.ic_night)

        val show = when (this.navController.currentDestination?.id) {
            R.id.navigation_search -> true
            R.id.navigation_category -> true
            else -> false
        }
        menu.findItem(R.id.action_language).setVisible(show)
        tagTheme.tintMenuIcons(menu)
        val infoItem = menu.findItem(R.id.action_info)
        // The info item gets a pulsing custom action view built with the application context. Its
        // click opens the promo info screen.
        val infoIcon = PulsingIconLayout(getApplicationContext())
        infoIcon.getIconView().setIcon(tagTheme.presentIcon)
        infoIcon.getIconView().setTextColor(tagTheme.menuIconColor)
        infoIcon.getIconView().setOnClickListener { view ->
            openPromoInfo(this, view)

        }
        infoItem.setActionView(infoIcon)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Detaching stops the sync task from calling into this activity's views. This also saves
     * settings, releases the theme and clears every sticky event on the default bus.
     */
    override fun onDestroy() {
        super.onDestroy()
        this.hashtagsLoader.detach(this.loadListener)
        AppSettings.getInstance().save()
        this.tagTheme.release()
        EventBus.getDefault().removeAllStickyEvents()
    }

    /**
     * After the ad flow, onHashtagsCopyDone reveals the socials view and the clear button.
     */
    @Subscribe
    fun onHashTagsCopy(event: TagsChangedEvent) {
        runWithInterstitialAd(AppConstants.prefix) { onHashtagsCopyDone(this) }
    }

    /**
     * Clearing tags hides the socials view and updates the current fragment, and the resulting
     * layout change happens without animation.
     */
    @Subscribe
    fun onHashTagsDelete(event: ClearTagsEvent) {
        refreshCurrentFragment()
        this.socialsView.setVisible(false)
        suspendLayoutTransition()
    }

    /**
     * Updating tags refreshes the current fragment and the actions counter, with app bar animation
     * suspended as for clearing.
     */
    @Subscribe
    fun onHashTagsUpdate(event: TagsUpdateEvent) {
        refreshCurrentFragment()
        this.actionsView.updateCounter()
        suspendLayoutTransition()
    }

    /**
     * Switching the theme recreates the activity through the theme manager. Every branch still
     * returns the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_help -> openActivityWithAdResult(PromoHelpActivity::class.java)
            R.id.action_language -> {
                searchView.toggleLanguages()
            }
            R.id.action_theme -> {
                CoreAccess.getCore().themeManager.recreateWithCurrentTheme(this)
            }
            else -> {}
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Paired with register in onResume, so each pause/resume cycle registers exactly once with
     * EventBus.
     */
    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Loading starts after onCreate, when the views that loadListener touches are bound.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        registerListeners()
    }

    /**
     * The event's action is passed on to the base class to show an ad and record it.
     */
    @Subscribe
    fun onReklamaRequest(event: FeatureEvent) {
        showAdAndRecord(event.action)
    }

    /**
     * Registers for events, then recomputes bounds, since the bottom container may have changed
     * while paused.
     */
    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
        calculateBounds(bottomContainer)
    }

    /**
     * The badge is red. It is visible only when the event asks for it and the current destination
     * id differs from event.itemId; for example, BadgeEvent(false, id) always hides it.
     */
    @Subscribe
    fun showBadge(event: BadgeEvent) {
        val destId = this.navController.currentDestination?.id
        val isShowBadge = event.isShow && (destId == null || destId != event.itemId)
        bottomNavigationView.getOrCreateBadge(event.itemId).apply {
            setBackgroundColor(Color.RED)
            setVisible(isShowBadge)
        }
    }

    /**
     * Showing or hiding the search view changes the app bar height, so the bounds are published
     * again afterwards.
     */
    fun setSearchViewVisible(isVisible: Boolean) {
        ViewUtils.setVisible(searchView, isVisible)
        calculateBounds(searchView)
    }

    /**
     * Clearing the screen state expands the app bar fully.
     */
    override fun clearState() {
        appBarLayout.setExpanded(true)
    }

    /**
     * NavigationUI handles the up press first. With the fallback returning false, the superclass
     * gets it when NavigationUI cannot navigate.
     */
    override fun onSupportNavigateUp(): Boolean {
        return NavigationUI.navigateUp(this.navController, this.topLevelConfig) || super.onSupportNavigateUp()
    }

    /**
     * When visible, the banner gets the minimum height and top margin; when hidden, both are 0.
     * Each error recomputes bounds and is logged through ErrorLogger.
     */
    override fun loadBanner(bannerAds: BannerAds, keyStore: TagKeyStore) {
        val activity = this
        bannerAds.setListener(object : BannerListener() {
            private fun setBannerVisible(visible: Boolean) {
                if (visible) {
                    bannerAds.setMinimumHeight(minBannerHeight)
                    bannerAds.setPadding(0, margin, 0, 0)
                } else {
                    bannerAds.setMinimumHeight(0)
                    bannerAds.setPadding(0, 0, 0, 0)
                }
            }

            override fun onError(adsError: AdsError) {
                // Only this error code collapses the banner. Other errors leave its size
                // unchanged.
                if (adsError.code == -2) {
                    setBannerVisible(false)
                }
                calculateBounds(bottomContainer)
                ErrorLogger.log("Banner AdsError", adsError.toString())
            }

            override fun onAvailabilityChanged(visible: Boolean) {
                setBannerVisible(visible)
            }

            // The banner appears without animating the app bar, and the new bottom height is
            // published afterwards.
            override fun onAdLoaded() {
                activity.suspendLayoutTransition()
                calculateBounds(bottomContainer)
            }

        })
        super.loadBanner(bannerAds, keyStore)
    }

    companion object {

        /**
         * GONE counts as 0, while INVISIBLE still counts its height. For example, a visible 168 px
         * app bar and a GONE bottom container store topView 168 and bottomView 0.
         */
        @JvmStatic
        private fun publishLayoutBounds(activity: MainActivity) {
            val topHeight = if (activity.appBarLayout.visibility == View.GONE) 0 else activity.appBarLayout.height
            val bottomHeight =
                if (activity.bottomContainer.visibility != View.GONE) activity.bottomContainer.height else 0
            ServiceLocator.get(TagsCore::class.java).boundsStore
                .setPlace("topView", topHeight)
                .setPlace("bottomView", bottomHeight)
                .apply()
        }

        /**
         * Entry point for the delayed reinstall posted by suspendLayoutTransition.
         */
        @JvmStatic
        private fun installLayoutTransitionLater(activity: MainActivity) {
            activity.installLayoutTransition()
        }

        @JvmStatic
        private fun openPromoInfo(activity: MainActivity, v: View) {
            activity.openActivityWithAdResult(PromoInfoActivity::class.java)
        }

        /**
         * Runs after the ad flow for a copy. The socials view and clear button appear, and the
         * layout change is not animated.
         */
        @JvmStatic
        private fun onHashtagsCopyDone(activity: MainActivity) {
            activity.socialsView.setVisible(true)
            activity.actionsView.showClearButton()
            activity.suspendLayoutTransition()
        }

        /**
         * Runs the action immediately on the calling thread. In runWithInterstitialAd that thread
         * is either the caller's or the main handler's.
         */
        @JvmStatic
        internal fun runAction(action: Runnable) {
            action.run()
        }
    }
}
