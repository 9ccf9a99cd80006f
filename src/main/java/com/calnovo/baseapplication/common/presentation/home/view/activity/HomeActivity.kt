/*
 * Runs the app's main screen: a bottom navigation bar picks which tab fragment a view pager shows,
 * while the toolbar, a bottom sheet of library issue actions and a sign-in fragment overlay are
 * kept in step with the chosen tab. In onCreate the injector runs first, then the views are built,
 * saved state is restored, the default tab is selected and any intent extras are handled as deep
 * links. A tab selection goes from onNavigationItemSelected to onTabClicked, waits until the pager
 * adapter holds every tab's fragment, then reaches showFragment, which moves the pager and decides
 * whether the sign-in overlay is visible. defaultTabMenuId, enableOptionsMenu, adapter and
 * pendingTabObserver are the state these steps share, and the first two are saved and restored
 * across recreation.
 */
package com.calnovo.baseapplication.common.presentation.home.view.activity

import android.app.SearchManager
import android.content.Intent
import android.database.DataSetObserver
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.provider.SearchRecentSuggestions
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

import core.app.analytics.client.tracking.Analytics
import app.ResourceIds
import app.navigation.ActivityNavigator
import core.app.base.common.data.repository.search.RecentSearchRepository
import app.signin.button.FACEBOOK_REQUEST_CODE
import app.signin.view.SignInFragment
import app.signin.view.newInstanceOfSignInFragment
import core.app.base.common.presentation.callbacks.BarsCallback
import core.app.base.common.presentation.callbacks.BottomSheetCallback
import core.app.base.common.presentation.callbacks.BottomSheetElementCallback
import core.app.base.common.presentation.callbacks.SignInCallback
import com.calnovo.baseapplication.common.presentation.core.di.HomeView
import core.app.base.common.presentation.common.di.component.HomeComponent
import core.app.base.common.presentation.common.di.module.HomeModule
import core.app.base.common.presentation.common.extensions.addAndHide
import core.app.base.common.presentation.common.extensions.hide
import core.app.base.common.presentation.common.extensions.remove
import com.calnovo.baseapplication.common.presentation.core.extensions.setGone
import com.calnovo.baseapplication.common.presentation.core.extensions.setVisible
import core.app.base.common.presentation.common.extensions.show
import app.ui.helpers.getSnackBar
import core.app.base.common.presentation.events.bus.home.HomeEvent
import app.mylibrary.bookmarks.model.LibraryIssueView
import app.search.view.SearchFragment
import app.home.presenter.HomePresenter

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.ten.carcraftmag.R
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity2
import com.calnovo.baseapplication.common.presentation.common.view.custom.BottomSheetManager
import com.calnovo.baseapplication.common.presentation.common.view.custom.CalnovoBottomNavigationView
import com.calnovo.baseapplication.common.presentation.common.view.custom.CalnovoBottomSheet
import com.calnovo.baseapplication.common.presentation.common.view.custom.CalnovoBottomSheetElement
import com.calnovo.baseapplication.common.presentation.common.view.custom.CalnovoToolbar
import com.calnovo.baseapplication.common.presentation.common.view.dialog.ProgressDialog
import com.calnovo.baseapplication.common.presentation.mylibrary.view.fragment.MyLibraryFragment
import com.calnovo.baseapplication.common.presentation.storefront.view.fragment.StorefrontFragment
import com.calnovo.sdk.domain.model.external.FeaturedArticleInformation

import io.branch.referral.Branch

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.json.JSONException

/**
 * Serves as the presenter's view and as the listener for the bottom bar, the bottom sheet elements
 * and the sign-in flow, so fragments and the sheet report back through these interface methods.
 */
class HomeActivity : BaseActivity2(),
    HomeView,
    BottomNavigationView.OnNavigationItemSelectedListener,
    BlockingProgressView,
    BarsCallback,
    BottomSheetCallback,
    BottomSheetElementCallback,
    SignInCallback,
    CalnovoBottomSheetElement.OnElementClickListener,
    CalnovoBottomSheetElement.OnElementEnabledListener {

    /**
     * Filled in by initializeInjector, so nothing may touch it before that call in onCreate, or
     * the lateinit access throws.
     */
    @Inject
    lateinit var presenter: HomePresenter
    /**
     * Supplies the authority and mode that SearchRecentSuggestions needs when a search query
     * arrives in onNewIntent.
     */
    @Inject
    lateinit var recentSearchRepository: RecentSearchRepository

    /**
     * Lazy, so the dialog is built on the first show or dismiss call and not during onCreate.
     */
    private val blockingProgressDialog by lazy { ProgressDialog(this, null) }
    /**
     * Stays null until initializeBottomSheet runs in getViews; every caller uses ?. so calls made
     * before that do nothing.
     */
    private var bottomSheetManager: BottomSheetManager? = null

    /**
     * Controls whether onCreateOptionsMenu inflates menu_home; it is true only after the search
     * tab was selected, and it survives recreation through onSaveInstanceState.
     */
    private var enableOptionsMenu = false
    /**
     * Set in turn from the string resource in setBottomBar, from saved state, from a deep-link
     * extra and from the bar in setCurrentItem; the last write decides which tab
     * selectActionOnBottomBar receives.
     */
    private var defaultTabMenuId = R.id.menu_shop
    /**
     * The pager position last passed to setCurrentItem.
     */
    private var currentItem = 0
    private var adapter: HomePagerAdapter? = null
    /**
     * At most one observer waits on the adapter at a time; doOnAdapterCompletedRenderingFragments
     * swaps it and clears it.
     */
    private var pendingTabObserver: DataSetObserver? = null

    /**
     * One HomeTab per bottom bar tab, in bar order; for example tab ids menu_shop and menu_read
     * give STOREFRONT and READ. Unknown ids map to STOREFRONT. It is lazy because the bar exists
     * only after setContentView.
     */
    private val fragmentKeys: List<HomePagerAdapter.HomeTab> by lazy {
        findViewById<CalnovoBottomNavigationView>(ResourceIds.bottom_bar).getTabIds().map {
            getFragmentKeyForMenuItem(it)
        }
    }

    override fun getCoordinatorLayout(): CoordinatorLayout = findViewById(ResourceIds.coordinator_layout)

    /**
     * The order matters: injection before anything that uses the presenter, views before state
     * restore, and restore before the tab selection that relies on defaultTabMenuId.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initializeInjector()
        getViews()
        // Must come after getViews, because setBottomBar overwrites defaultTabMenuId from
        // resources; restoring afterwards lets the saved tab win.
        checkRestoringState(savedInstanceState)
        trackEventAppStart()
        // Selects the resolved default tab first; a deep-link extra handled next can select
        // another one.
        selectActionOnBottomBar(defaultTabMenuId)
        checkDeepLinkNavigation(intent)
        checkToOpenFeaturedArticle(intent)
        presenter.registerSessionStart()
    }

    private fun trackEventAppStart() {
        Analytics.trackEvent(getString(R.string.an_event_app_start))
    }

    /**
     * A null bundle means a fresh start, so the values set by setBottomBar stay.
     */
    private fun checkRestoringState(bundle: Bundle?) {
        if (bundle != null) {
            enableOptionsMenu = bundle.getBoolean(HomeActivityKeys.ACTION_MENU_EXTRA)
            defaultTabMenuId = bundle.getInt(HomeActivityKeys.TAB_MENU_ID_EXTRA)
        }
    }

    override fun initializeInjector() {
        HomeComponent.builder()
            .applicationComponent(applicationComponent)
            .activityModule(activityModule)
            .homeModule(HomeModule(this))
            .build()
            .inject(this)
    }

    /**
     * The tab extra, if present, replaces the default tab and reselects it, so the same path
     * serves both the first intent and later ones from onNewIntent.
     */
    private fun checkDeepLinkNavigation(intent: Intent?) {
        if (intent != null) {
            if (intent.hasExtra(HomeActivityKeys.TAB_MENU_ID_EXTRA)) {
                defaultTabMenuId = intent.getIntExtra(HomeActivityKeys.TAB_MENU_ID_EXTRA,
                    defaultTabMenuId)
                refreshFragment()
            }
        }
    }

    /**
     * Only the storefront is refreshed, and only when the target is the shop tab; if its fragment
     * does not exist yet, the as? cast yields null and only the tab selection happens.
     */
    private fun refreshFragment() {
        if (defaultTabMenuId == R.id.menu_shop) {
            (getFragment(HomePagerAdapter.HomeTab.STOREFRONT) as? StorefrontFragment)?.refresh()
        }
        selectActionOnBottomBar(defaultTabMenuId)
    }

    /**
     * Any result intent that carries extras triggers a reload of the library's issues; the extras'
     * content is not read.
     */
    private fun refreshLibraryIssues(intent: Intent?) {
        intent?.extras?.let {
            (getFragment(HomePagerAdapter.HomeTab.READ) as? MyLibraryFragment)?.reloadIssues()
        }
    }

    /**
     * Both keys must be present and both values must differ from DEFAULT_ID; for example an issue
     * id of 12 with a missing article id opens nothing.
     */
    private fun checkToOpenFeaturedArticle(intent: Intent?) {
        if (intent != null) {
            if (intent.extras != null && intent.extras!!.containsKey(HomeActivityKeys.ISSUE_ID) &&
                intent.extras!!.containsKey(HomeActivityKeys.FEATURED_ARTICLE_ID)) {
                val issueId = intent.getIntExtra(HomeActivityKeys.ISSUE_ID, HomeActivityKeys.DEFAULT_ID)
                val featuredArticleId = intent.getIntExtra(HomeActivityKeys.FEATURED_ARTICLE_ID, HomeActivityKeys.DEFAULT_ID)
                if (HomeActivityKeys.DEFAULT_ID != issueId && HomeActivityKeys.DEFAULT_ID != featuredArticleId) {
                    presenter.openFeaturedArticle(issueId, featuredArticleId)
                }
            }
        }
    }

    /**
     * Starts a Branch session with the current intent's data on each onResume; a response holding
     * deeplink_url is passed to the presenter, a missing key is only logged, and a Branch error is
     * logged with its message.
     */
    private fun checkPendingBranchIoDeepLinks() {
        Branch.getInstance().initSession(
            Branch.BranchReferralInitListener { jsonObject, error ->
                if (error == null) {
                    try {
                        val deepLinkUrl = jsonObject!!.getString(HomeActivityKeys.DEEPLINK_URL)
                        presenter.openDeepLink(deepLinkUrl)
                    } catch (e: JSONException) {
                        Log.i(HomeActivityKeys.TAG, "JSON exception, the key \"deeplink_url\" doesn't exist")
                    }
                } else {
                    Log.e(HomeActivityKeys.TAG, error.message)
                }
            }, intent.data, this)
    }

    /**
     * setContentView must come first, since every following step looks up views by id.
     */
    private fun getViews() {
        setContentView(R.layout.activity_home)
        initializeBottomSheet()
        setToolbar()
        setBottomBar()
        setViewPager()
    }

    /**
     * The cover layout sits over the screen while the sheet is open, and tapping it closes the
     * sheet.
     */
    private fun initializeBottomSheet() {
        bottomSheetManager = BottomSheetManager(this,
            findViewById<CalnovoBottomSheet>(ResourceIds.zbs_bottom_sheet)).apply {
            initializeBottomSheet()
        }
        val coverBottomSheet = findViewById<LinearLayout>(ResourceIds.ll_cover_for_bottom_sheet)
        coverBottomSheet?.setOnClickListener {
            hideBottomSheet()
        }
    }

    private fun setToolbar() {
        findViewById<CalnovoToolbar>(ResourceIds.toolbar)?.initialize(this)
            ?.setImageVisibility(true)
            ?.setImage(R.drawable.ic_toolbar_logo)
    }

    /**
     * The default tab's id name comes from a string resource; if that id does not resolve or the
     * bar does not show it, menu_shop is used, so defaultTabMenuId always names a tab the bar
     * shows after this.
     */
    private fun setBottomBar() {
        removeExtraPaddingFromNavigationMenuItems()
        findViewById<CalnovoBottomNavigationView>(ResourceIds.bottom_bar)
            .setOnNavigationItemSelectedListener(this)
        defaultTabMenuId = resources.getIdentifier(getString(R.string.defaultHomeTab),
            "id", packageName)
        if (!findViewById<CalnovoBottomNavigationView>(ResourceIds.bottom_bar)
            .actionIsShownInBottomBar(defaultTabMenuId)) {
            defaultTabMenuId = R.id.menu_shop
        }
    }

    /**
     * Only acts when the bar's first child is a BottomNavigationMenuView; each item's large label
     * loses its padding.
     */
    private fun removeExtraPaddingFromNavigationMenuItems() {
        val navigationBarView = findViewById<CalnovoBottomNavigationView>(ResourceIds.bottom_bar)
            .getChildAt(0)
        if (navigationBarView is BottomNavigationMenuView) {
            for (i in 0 until navigationBarView.childCount) {
                val item = navigationBarView.getChildAt(i)
                item.findViewById<TextView>(com.calnovo.sdk.R.id.navigation_bar_item_large_label_view)?.setPadding(0, 0, 0, 0)
            }
        }
    }

    /**
     * offscreenPageLimit equals the tab count, so the pager keeps every tab's fragment alive, and
     * that lets the adapter reach the completed state the tab switching waits for.
     */
    private fun setViewPager() {
        adapter = HomePagerAdapter(supportFragmentManager, fragmentKeys)

        findViewById<HomeViewPager>(ResourceIds.viewpager).apply {
            offscreenPageLimit = fragmentKeys.size
            setAdapter(this@HomeActivity.adapter)
        }
    }

    // Runs onCompleted once the adapter holds a fragment for every tab.
    private fun doOnAdapterCompletedRenderingFragments(onCompleted: () -> Unit) {
        // With no adapter, onCompleted is never run.
        adapter?.let {
            if (!it.isCompleted()) {
                // Only the latest request waits, and it runs once: its observer replaces an
                // earlier one and unregisters itself when it fires.
                pendingTabObserver?.let { earlier -> it.unregisterDataSetObserver(earlier) }
                pendingTabObserver = object : DataSetObserver() {
                    override fun onChanged() {
                        super.onChanged()
                        // Completion means the adapter count equals the tab count; with five tabs
                        // the callback fires on the first change that brings the count to five.
                        if (adapter?.count == fragmentKeys.size) {
                            adapter?.unregisterDataSetObserver(this)
                            pendingTabObserver = null
                            onCompleted()
                        }
                    }
                }
                it.registerDataSetObserver(pendingTabObserver!!)
            } else {
                // If the adapter is already complete, the callback runs at once, before this
                // method returns.
                onCompleted()
            }
        }
    }

    /**
     * The tab key is computed now from the item id, so a click made while fragments are still
     * loading shows that tab once they are ready.
     */
    private fun onTabClicked(item: MenuItem) {
        trackEventOnTabClicked(item)

        adapter?.let {
            val tabKey = getFragmentKeyForMenuItem(item.itemId)
            doOnAdapterCompletedRenderingFragments {
                showFragment(tabKey)
            }
        }
    }

    private fun trackEventOnTabClicked(item: MenuItem) {
        val titleId = getTabClickEventTitle(item)
        titleId?.let { Analytics.trackClick(getString(it)) }
    }

    /**
     * menu_explore can be labelled either explore or latest news, so the item title chooses
     * between the two analytics events; tab ids not listed here send no event.
     */
    private fun getTabClickEventTitle(item: MenuItem): Int? = when (item.itemId) {
        R.id.menu_search -> R.string.an_click_search
        R.id.menu_shop -> R.string.an_click_menu_shop
        R.id.menu_explore -> {
            if (item.title == getString(R.string.bottom_bar_explore)) {
                R.string.an_click_menu_explore
            } else {
                R.string.an_click_latest_news_icon
            }
        }
        R.id.menu_read -> R.string.an_click_menu_read
        R.id.menu_account -> R.string.an_click_menu_more
        else -> null
    }

    /**
     * Unknown ids fall back to STOREFRONT, the same fallback selectActionOnBottomBar uses with
     * menu_shop.
     */
    private fun getFragmentKeyForMenuItem(menuItemId: Int) = when (menuItemId) {
        R.id.menu_search -> HomePagerAdapter.HomeTab.SEARCH
        R.id.menu_shop -> HomePagerAdapter.HomeTab.STOREFRONT
        R.id.menu_explore -> HomePagerAdapter.HomeTab.EXPLORE
        R.id.menu_read -> HomePagerAdapter.HomeTab.READ
        R.id.menu_account -> HomePagerAdapter.HomeTab.ACCOUNT
        else -> HomePagerAdapter.HomeTab.STOREFRONT
    }

    /**
     * Switches without animation, then copies the bar's current tab into defaultTabMenuId so that
     * saved state and later refreshes see the tab the user is on.
     */
    private fun setCurrentItem(position: Int) {
        findViewById<HomeViewPager>(ResourceIds.viewpager)?.setCurrentItem(position, false)
        defaultTabMenuId = findViewById<CalnovoBottomNavigationView>(ResourceIds.bottom_bar)
            .getCurrentTabMenuId()
        currentItem = position
    }

    /**
     * Does nothing if a tagged sign-in fragment already exists; a new one is added hidden on the
     * main dispatcher, and shouldShowSignIn then decides its visibility from the current tab.
     */
    override fun onShowSignIn() {
        val signInFragment = getSignInFragment()
        if (signInFragment == null) {
            val message = getString(R.string.start_reading)
            val eventSource = getString(com.calnovo.sdk.R.string.zsdk_an_value_sourcescreen_library)
            val newSignInFragment = newInstanceOfSignInFragment(message, eventSource)
            CoroutineScope(Dispatchers.Main).launch {
                addAndHide(
                    supportFragmentManager,
                    R.id.fragment_container,
                    newSignInFragment,
                    tag = HomeActivityKeys.SIGN_IN_TAG
                )
                shouldShowSignIn()
            }
        }
    }

    override fun onHideSignIn() {
        removeSignInFragment()
    }

    /**
     * The sign-in overlay is shown only while the library tab is current, and the library's top
     * bar menu is then hidden; on any other tab the overlay is hidden but kept.
     */
    private fun shouldShowSignIn() {
        val signInFragment = getSignInFragment()
        signInFragment?.let {
            val currentFragment = getCurrentFragment()
            if (currentFragment is MyLibraryFragment) {
                show(
                    fragmentManager = supportFragmentManager,
                    fragment = signInFragment
                )

                (getFragment(HomePagerAdapter.HomeTab.READ) as? MyLibraryFragment)?.showTopBarMenu(
                    false)
            } else {
                hide(
                    fragmentManager = supportFragmentManager,
                    fragment = signInFragment
                )
            }
        }
    }

    /**
     * Removes the overlay for good, unlike shouldShowSignIn, which only hides it.
     */
    private fun removeSignInFragment() {
        val signInFragment = getSignInFragment()
        signInFragment?.let {
            remove(
                fragmentManager = supportFragmentManager,
                fragment = it
            )
        }
    }

    private fun getSignInFragment() =
        supportFragmentManager.findFragmentByTag(HomeActivityKeys.SIGN_IN_TAG) as? SignInFragment

    /**
     * Returns null when the pager view is missing or its adapter is not a HomePagerAdapter.
     */
    private fun getCurrentFragment(): Fragment? {
        val currentItem = findViewById<HomeViewPager>(ResourceIds.viewpager)?.currentItem ?: return null
        return (findViewById<HomeViewPager>(ResourceIds.viewpager)?.adapter as? HomePagerAdapter)
            ?.getFragment(currentItem)
    }

    private fun getFragment(tabKey: HomePagerAdapter.HomeTab): Fragment? =
        (findViewById<HomeViewPager>(ResourceIds.viewpager).adapter as? HomePagerAdapter)
            ?.getFragment(tabKey)

    /**
     * The shop tab and unknown ids give null, which makes onNavigationItemSelected hide the title
     * instead of setting one.
     */
    private fun getToolbarTitle(item: MenuItem): Int? =
        when (item.itemId) {
            R.id.menu_search -> R.string.bottom_bar_search
            R.id.menu_explore -> {
                if (item.title != getString(R.string.bottom_bar_explore)) {
                    R.string.bottom_bar_latest_news
                } else {
                    R.string.bottom_bar_explore
                }
            }
            R.id.menu_read -> R.string.my_library_title
            R.id.menu_account -> R.string.settings_account
            else -> null
        }

    /**
     * The message template is chosen by whether the issue was archived or unarchived, and both are
     * filled with the publication name and the issue title.
     */
    private fun showArchiveConfirmation(publicationName: String, issueTitle: String,
                                        isArchived: Boolean) {
        val bookArchivedMessage = if (isArchived) {
            getString(R.string.my_library_issue_archive_success, publicationName, issueTitle)
        } else {
            getString(R.string.my_library_issue_unarchive_success, publicationName, issueTitle)
        }
        val snackBar = getSnackBar(bookArchivedMessage, Snackbar.LENGTH_LONG, 2)
        snackBar?.show()
    }

    private fun setToolbarTitle(titleResourceId: Int) {
        findViewById<CalnovoToolbar>(ResourceIds.toolbar)?.setTitle(getString(titleResourceId))
    }

    private fun hideToolbarTitle() {
        findViewById<CalnovoToolbar>(ResourceIds.toolbar)?.setTitleVisibility(false)
    }

    /**
     * Invalidating the menu makes onCreateOptionsMenu run again with the new flag.
     */
    private fun hideOptionsMenu() {
        findViewById<CalnovoToolbar>(ResourceIds.toolbar)?.setSearchMode(false)
        enableOptionsMenu = false
        invalidateOptionsMenu()
    }

    private fun showOptionsMenu() {
        findViewById<CalnovoToolbar>(ResourceIds.toolbar)?.setSearchMode(true)
        enableOptionsMenu = true
        invalidateOptionsMenu()
    }

    override fun showBlockingProgress() {
        blockingProgressDialog.show()
    }

    override fun hideBlockingProgress() {
        blockingProgressDialog.dismiss()
    }

    override fun showUnexpectedError() {
        Toast.makeText(this, R.string.unexpected_error, Toast.LENGTH_LONG).show()
    }

    override fun hideBars() {
        findViewById<AppBarLayout?>(ResourceIds.app_bar)?.setExpanded(false)
    }

    override fun showBars() {
        findViewById<AppBarLayout?>(ResourceIds.app_bar)?.setExpanded(true)
    }

    override fun setupBottomSheetElements(myLibraryIssueView: LibraryIssueView) {
        findViewById<LinearLayout?>(ResourceIds.ll_cover_for_bottom_sheet)
            ?.setVisible()
        bottomSheetManager?.setupBottomSheet(this, this, myLibraryIssueView)
        bottomSheetManager?.showBottomSheet()
    }

    override fun hideBottomSheet() {
        findViewById<LinearLayout?>(ResourceIds.ll_cover_for_bottom_sheet)
            ?.setGone()
        bottomSheetManager?.hideBottomSheet()
    }

    /**
     * Returns true even when nothing was inflated, so the menu stays enabled and simply empty off
     * the search tab.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (enableOptionsMenu) {
            menuInflater.inflate(R.menu.menu_home, menu)
            findViewById<CalnovoToolbar>(ResourceIds.toolbar)?.setSearchMode(true)
        }
        return true
    }

    /**
     * Delete, download and remove close the sheet and pass the issue to the library fragment;
     * archive is left alone here because onElementEnabled handles it, and any other id just closes
     * the sheet.
     */
    override fun onBottomSheetElementClick(viewId: Int, myLibraryIssueViewClicked: LibraryIssueView) {
        when (viewId) {
            R.id.bottom_sheet_item_delete -> {
                hideBottomSheet()
                (getFragment(HomePagerAdapter.HomeTab.READ) as? MyLibraryFragment)?.onDeleteEntitlementViewClicked(
                    myLibraryIssueViewClicked)
            }
            R.id.bottom_sheet_item_download -> {
                hideBottomSheet()
                (getFragment(HomePagerAdapter.HomeTab.READ) as? MyLibraryFragment)?.onDownloadEntitlementViewClicked(
                    myLibraryIssueViewClicked)
            }
            R.id.bottom_sheet_item_remove -> {
                hideBottomSheet()
                (getFragment(HomePagerAdapter.HomeTab.READ) as? MyLibraryFragment)?.onRemoveEntitlementViewClicked(
                    myLibraryIssueViewClicked)
            }
            R.id.bottom_sheet_item_archive -> {
            }
            else -> hideBottomSheet()
        }
    }

    /**
     * setIntent makes later reads of intent, such as the Branch session in onResume, see this new
     * intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        // A search query is saved to recent suggestions before it is handed to the search
        // fragment, which runs it only if that fragment exists.
        if (intent?.action == Intent.ACTION_SEARCH) {
            val query = intent.getStringExtra(SearchManager.QUERY)
            SearchRecentSuggestions(this, recentSearchRepository.getRecentSearchAuthority(),
                recentSearchRepository.getRecentSearchMode()).saveRecentQuery(query, null)
            (getFragment(HomePagerAdapter.HomeTab.SEARCH) as? SearchFragment)?.performSearch(query)
        }
        checkDeepLinkNavigation(intent)
        checkToOpenFeaturedArticle(intent)
    }

    /**
     * Only the archive element reacts: the library fragment gets the new state, the sheet closes
     * after a 200 ms delay and the confirmation snackbar appears at once.
     */
    override fun onElementEnabled(viewId: Int, myLibraryIssueViewClicked: LibraryIssueView,
                                  enabled: Boolean) {
        if (R.id.bottom_sheet_item_archive == viewId) {
            val libraryFragment = (getFragment(HomePagerAdapter.HomeTab.READ) as? MyLibraryFragment)
            libraryFragment?.onArchiveEntitlementViewClicked(myLibraryIssueViewClicked, enabled)
            Handler().postDelayed({ hideBottomSheet() }, 200)
            showArchiveConfirmation(myLibraryIssueViewClicked.publicationName,
                myLibraryIssueViewClicked.name, enabled)
        }
    }

    /**
     * Back closes an open sheet first; on the last tab it leaves the activity, and on any other
     * tab it jumps to the last tab, so with tabs search, shop and read a back press from search
     * selects read and a second one exits.
     */
    override fun onBackPressed() {
        if (bottomSheetManager?.isBottomSheetShowing() == true) {
            bottomSheetManager?.hideBottomSheet()
            findViewById<LinearLayout?>(ResourceIds.ll_cover_for_bottom_sheet)
                ?.setGone()
        } else if (findViewById<CalnovoBottomNavigationView>(ResourceIds.bottom_bar)
                ?.getCurrentTabMenuId() ==
            findViewById<CalnovoBottomNavigationView>(ResourceIds.bottom_bar).getTabIds().last()) {
            super.onBackPressed()
        } else {
            selectActionOnBottomBar(
                findViewById<CalnovoBottomNavigationView>(ResourceIds.bottom_bar).getTabIds().last())
        }
    }

    /**
     * Any id the bar does not show falls back to menu_shop; selecting a tab goes on to
     * onNavigationItemSelected.
     */
    private fun selectActionOnBottomBar(menuItemId: Int) {
        if (findViewById<CalnovoBottomNavigationView>(ResourceIds.bottom_bar).actionIsShownInBottomBar(
                menuItemId)) {
            findViewById<CalnovoBottomNavigationView>(ResourceIds.bottom_bar).selectTabByMenuId(
                menuItemId)
        } else {
            findViewById<CalnovoBottomNavigationView>(ResourceIds.bottom_bar).selectTabByMenuId(
                R.id.menu_shop)
        }
    }

    /**
     * Null when the adapter has not been created yet.
     */
    private fun getPosition(tabKey: HomePagerAdapter.HomeTab) = adapter?.getPosition(tabKey)

    /**
     * A null position leaves the pager and the sign-in overlay unchanged.
     */
    internal fun showFragment(tabKey: HomePagerAdapter.HomeTab) {
        val position = getPosition(tabKey)
        if (position != null) {
            setCurrentItem(position)
            shouldShowSignIn()
        }
    }

    /**
     * Returning true lets the bar mark the item as selected; the search tab alone turns on search
     * mode and the options menu, and every tab expands the app bar.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        onTabClicked(item)
        if (item.itemId != R.id.menu_search) {
            hideOptionsMenu()
        } else {
            showOptionsMenu()
        }
        showBars()
        val titleId = getToolbarTitle(item)
        if (titleId != null) {
            setToolbarTitle(titleId)
        } else {
            hideToolbarTitle()
        }
        return true
    }

    /**
     * The overlay is removed before the library is told the login finished, and the library's top
     * bar menu is shown again.
     */
    override fun onLoginDone() {
        removeSignInFragment()
        (getFragment(HomePagerAdapter.HomeTab.READ) as? MyLibraryFragment)?.run {
            loginDone()
            showTopBarMenu(true)
        }
    }

    /**
     * Clears any sticky HomeEvent, checks for Branch deep links and asks the adapter to restore on
     * each return to the foreground.
     */
    override fun onResume() {
        super.onResume()
        EventBus.getDefault().removeStickyEvent(HomeEvent::class.java)
        checkPendingBranchIoDeepLinks()
        adapter?.restore()
    }

    /**
     * Only RESULT_OK is handled; a login request-code extra, when present, replaces the request
     * code, so a result sent for another code but carrying REQUEST_CODE_AUTHENTICATION in that
     * extra ends in onLoginDone.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (RESULT_OK == resultCode) {
            val finalRequestCode = if (intent?.hasExtra("EXTRA_SPECIFIC_LOGIN_REQUEST_CODE") == true) {
                intent.getIntExtra("EXTRA_SPECIFIC_LOGIN_REQUEST_CODE", -1)
            } else {
                requestCode
            }

            when (finalRequestCode) {
                ActivityNavigator.REQUEST_CODE_AUTHENTICATION -> onLoginDone()
                ActivityNavigator.REQUEST_CODE_RESTORE_PURCHASES -> onLoginDone()
                ActivityNavigator.REQUEST_CODE_FEATURED_ARTICLES -> showFeaturedArticle(intent)
                ActivityNavigator.REQUEST_CODE_ISSUES_BY_TITLE -> refreshLibraryIssues(intent)
                // The sign-in fragment gets the original request code, not the one taken from the
                // extra.
                FACEBOOK_REQUEST_CODE -> {
                    getSignInFragment()?.onFacebookSignInActivityResult(requestCode, resultCode, intent)
                }
            }
        }
    }

    /**
     * Saves the bar's current tab, not defaultTabMenuId, together with the menu flag;
     * checkRestoringState reads both back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.run {
            putInt(HomeActivityKeys.TAB_MENU_ID_EXTRA, findViewById<CalnovoBottomNavigationView>(
                ResourceIds.bottom_bar).getCurrentTabMenuId())
            putBoolean(HomeActivityKeys.ACTION_MENU_EXTRA, enableOptionsMenu)
        }
    }

    /**
     * Reads the featured-article info from the result and opens its issue detail, with the
     * conversion-box string as the source screen.
     */
    private fun showFeaturedArticle(intent: Intent?) {
        intent?.let {
            val featuredArticleInformation =
                it.getParcelableExtra<Parcelable>(ActivityNavigator.EXTRA_FEATURED_ARTICLE_BUNDLE_KEY) as FeaturedArticleInformation
            val sourceScreen =
                getString(R.string.an_value_open_issue_profile_source_screen_conversion_box)
            presenter.openIssueDetail(featuredArticleInformation, sourceScreen)
        }
    }
}
