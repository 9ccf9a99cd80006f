package app.search.view

import android.app.SearchManager
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import app.search.presenter.SearchScreenPresenter
import app.navigation.ViewVisibilityUtils
import app.ResourceIds
import core.app.base.common.presentation.common.view.AnalyticsTracker
import com.calnovo.baseapplication.common.presentation.core.di.HomeView
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import app.ui.core.components.SearchComponent
import app.ui.core.modules.SearchModule
import app.ui.helpers.FragmentTransactionUtils
import ui.snackbar.SnackbarFragment
import app.search.view.categories.CategoriesFragment
import app.search.view.categories.CategoriesFragmentFactory
import app.search.view.results.SearchResultsFragment
import app.search.view.results.SearchResultsFragmentFactory
import core.app.analytics.client.tracking.Analytics
import com.ten.carcraftmag.R
import javax.inject.Inject

/**
 * Main fragment for the search screen.  This is the manager fragment, the individual
 * fragments (categories, results) will mostly be unaware of each other.
 */
class SearchFragment : SnackbarFragment(), SearchScreen, AnalyticsTracker, HomeView {
    @Inject
    lateinit var presenter: SearchScreenPresenter

    private var shouldShowCategories: Boolean = false
    private var searchView: SearchView? = null
    private var categoriesFragment: CategoriesFragment? = null
    private var searchResultsFragment: SearchResultsFragment? = null

    override fun initializeInjector() {
        SearchComponent.builder()
                .applicationComponent((requireActivity().application as CalnovoApplication).applicationComponent)
                .searchModule(SearchModule(this))
                .build()
                .inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Injection runs before inflation, so presenter is set by the time onActivityCreated calls
        // it.
        initializeInjector()
        return inflater.inflate(R.layout.fragment_search_container, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The search view is set up before any restore, because restoring may change its query.
        configureSearchView()

        if (savedInstanceState != null) {
            // The cast relies on onSaveInstanceState, which always writes this key.
            shouldShowCategories = savedInstanceState.get(PARAM_SHOW_CATEGORIES) as Boolean
            restoreShowingFragment(savedInstanceState)
        } else {
            // On first creation the presenter is asked, with true, which screen to show.
            presenter.shouldShowCategories(true)
        }
    }

    override fun showCategories(viaNavigationTab: Boolean) {
        shouldShowCategories = true
        showCategoriesFragment(viaNavigationTab)
    }

    /**
     * Shows the categories fragment and hides previous fragments. Categories fragment is a new instance
     * if it currently does not exist
     */
    private fun showCategoriesFragment(viaNavigationTab: Boolean) {
        if (viaNavigationTab) {
            // Only a tab tap drops focus and the keyboard; the query text is cleared either way.
            clearSearchFocus()
        }

        clearSearchText()

        if (categoriesFragment == null) {
            categoriesFragment = CategoriesFragmentFactory.newInstanceOfCategoriesFragment()
        }

        val fragmentManager = childFragmentManager
        FragmentTransactionUtils.replace(fragmentManager, R.id.search_fragment_container, categoriesFragment!!)
        // Categories have no options menu; showSearchResultsFragment turns it back on.
        setHasOptionsMenu(false)

    }

    override fun showEmptyView() {
        shouldShowCategories = false
        // Each child lookup may return null, so each is checked before use.
        val search = emptyView.findViewById<Button>(R.id.empty_state_view_cta_b)
        val headline = emptyView.findViewById<TextView>(R.id.empty_state_view_message_tv)
        val backing = emptyView.findViewById<ImageView>(R.id.empty_state_view_image_iv)
        if (search != null) {
            ViewVisibilityUtils.setGone(search)
        }
        if (headline != null) {
            headline.text = getString(R.string.search_empty_state_begin_your_search_here)
        }
        if (backing != null) {
            backing.setImageResource(R.drawable.empty_state_search)
        }

        hideSearchResultFragment()
        ViewVisibilityUtils.setVisible(emptyView)
    }

    /**
     * The stub of the current view is inflated on first access, under the stub's id, and a
     * ViewStub inflates only once, so all uses go through this property. It needs view, so it
     * works only after onCreateView.
     */
    private val emptyView: View
        get() = view!!.findViewById<View>(ResourceIds.viewstub_empty_view).let { if (it is ViewStub) it.apply { inflatedId = id }.inflate() else it }

    /**
     * If the empty view was never shown, touching it here inflates the stub first.
     */
    fun hideEmptyView() {
        ViewVisibilityUtils.setGone(emptyView)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val focus = activity?.currentFocus

        if (focus != null) {
            // Cancels a keyboard hide that clearSearchFocus may still have pending.
            focus.removeCallbacks(hideKeyboard)
        }
    }

    /**
     * Shows the search results fragment and hides previous fragments, creating the results
     * fragment if it does not exist yet. A results fragment that is already visible searches
     * right away, otherwise only its saved query is updated.
     *
     * @param queryString the query string to search/update
     */
    private fun showSearchResultsFragment(queryString: String) {
        if (searchResultsFragment == null) {
            // A new fragment gets the query as its argument; an existing one is reused.
            searchResultsFragment = SearchResultsFragmentFactory.newInstanceOfSearchResultsFragment(queryString)
        }

        // show fragment now if already visible otherwise just update the query
        searchResultsFragment?.let {
            // A visible fragment searches at once; otherwise only its stored query is updated.
            when(it.isVisible) {
                true -> it.performSearch(queryString)
                else -> it.updateSearchQuery(queryString)
            }
        }

        val fragmentManager = childFragmentManager
        FragmentTransactionUtils.replace(fragmentManager, R.id.search_fragment_container, searchResultsFragment!!)
        setHasOptionsMenu(true)

    }

    /**
     * Perform search for a query, shows results fragment and hide others
     *
     * @param queryString a query to query with
     */
    fun performSearch(queryString: String?) {
        hideEmptyView()

        clearSnackBar()
        clearSearchFocus()

        // Null or empty queries return only after the views are cleared and focus is dropped.
        if (queryString == null || queryString.isEmpty()) {
            return
        }

        // One-character queries stop here, matching the minimum length of 2 in
        // SearchResultsPresenter.
        if (queryString.length < 2) {
            return
        }

        // Passing false updates the text without submitting, but the query listener still sees the
        // change.
        activity?.findViewById<SearchView?>(ResourceIds.top_searchview)?.setQuery(queryString, false)
        showSearchResultsFragment(queryString)
    }

    /**
     * Hides the [SearchResultsFragment]
     */
    private fun hideSearchResultFragment() {
        if (searchResultsFragment == null) {
            // A fragment created here is never added, so it is not visible and the check below
            // hides nothing.
            searchResultsFragment = SearchResultsFragmentFactory.newInstanceOfSearchResultsFragment("")
        }

        if (searchResultsFragment != null && searchResultsFragment!!.isVisible) {
            searchResultsFragment!!.hideFragment()
        }
    }

    /**
     * Reduplicates showing fragment states.  If there were categories or results fragments beforehand, said fragments
     * will be reinstated.
     */
    private fun restoreShowingFragment(savedInstanceState: Bundle) {
        //Try to reload the fragments (this might return null)
        val lFragmentManager = childFragmentManager
        // getFragment gives null when nothing was stored under the key, so both fields may be
        // null.
        categoriesFragment = lFragmentManager.getFragment(savedInstanceState, PARAM_CATEGORIES_FRAGMENT) as CategoriesFragment?
        searchResultsFragment = lFragmentManager.getFragment(savedInstanceState, PARAM_RESULTS_FRAGMENT) as SearchResultsFragment?
        val showing = savedInstanceState.get(PARAM_SHOWING_FRAGMENT) as? String

        /**
         * In case no categories fragment was restored, we'll create a new one and attach it to our manager.
         */
        if (categoriesFragment == null) {
            categoriesFragment = CategoriesFragmentFactory.newInstanceOfCategoriesFragment()
        }
        // Categories are always attached first. A saved results screen then replaces them.
        FragmentTransactionUtils.replace(lFragmentManager, R.id.search_fragment_container, categoriesFragment!!)

        //Show whatever was on screen before
        if (showing == CategoriesFragment::class.java.name) {
            // Passing true also drops search focus.
            showCategoriesFragment(true)
        } else if (showing == SearchResultsFragment::class.java.name) {
            // The cast relies on onSaveInstanceState, which always writes the query key.
            val query = savedInstanceState.get(PARAM_SEARCH_QUERY) as String
            showSearchResultsFragment(query)
        }
    }

    override fun trackScreen(vararg params: String) {
        val action: String = getString(R.string.an_search)
        val category: String = getString(R.string.an_search_query)

        Analytics.trackEvent(action, category)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        /**
         * Identifies which fragment classname to recover
         */
        val showing: String? = if (categoriesFragment != null && categoriesFragment!!.isVisible) {
            // If both fragments report visible, categories win.
            CategoriesFragment::class.java.name
        } else if (searchResultsFragment != null && searchResultsFragment!!.isVisible) {
            SearchResultsFragment::class.java.name
        } else {
            null
        }

        // When neither is visible, no key is written, and a restore leaves the categories that
        // restoreShowingFragment attaches.
        if (!showing.isNullOrEmpty()) {
            outState.putString(PARAM_SHOWING_FRAGMENT, showing)
        }

        // Falls back to an empty string, so the query key is always present for restore.
        val query = activity?.findViewById<SearchView>(ResourceIds.top_searchview)?.query?.toString() ?: ""
        outState.putString(PARAM_SEARCH_QUERY, query)

        outState.putBoolean(PARAM_SHOW_CATEGORIES, shouldShowCategories)

        val lFragmentManager = childFragmentManager
        FragmentTransactionUtils.putFragmentSafe(lFragmentManager, outState, PARAM_RESULTS_FRAGMENT, searchResultsFragment)
        FragmentTransactionUtils.putFragmentSafe(lFragmentManager, outState, PARAM_CATEGORIES_FRAGMENT, categoriesFragment)
    }

    override fun onResume() {
        super.onResume()
        trackScreen()
    }

    private fun configureSearchView() {
        activity?.let {
            val searchView = it.findViewById<SearchView>(ResourceIds.top_searchview)

            if (searchView != null) {
                val manager = it.getSystemService(Context.SEARCH_SERVICE) as SearchManager

                searchView.setSearchableInfo(manager.getSearchableInfo(it.componentName))
                // MAX_VALUE removes the width cap so the view can fill the toolbar.
                searchView.maxWidth = Integer.MAX_VALUE
                // Keeps the view expanded as a text field rather than collapsed to an icon.
                searchView.isIconified = false
                searchView.setIconifiedByDefault(false)
                searchView.isFocusable = false

                // set listeners
                searchView.setOnQueryTextFocusChangeListener(SearchFocusListener(it, this))
                searchView.setOnQueryTextListener(SearchQueryListener(it, this))

                // Starts without focus or text so the keyboard does not open on entry.
                clearSearchFocus()
                clearSearchText()
            }

            val backButton = it.findViewById<ImageButton>(ResourceIds.toolbar_action_back)
            if (backButton != null) {
                backButton.setOnClickListener {
                    // Back returns to categories and resets the bar to its empty, unfocused state.
                    presenter.shouldShowCategories(true)
                    hideBackArrow()
                    clearSearchFocus()
                    clearSearchText()
                }
            }
        }
    }

    /**
     * Hide the toolbar's back arrow
     */
    internal fun hideBackArrow() {
        activity?.let {
            it.findViewById<ImageButton>(ResourceIds.toolbar_action_back)?.visibility = View.GONE
        }
    }

    /**
     * Show the toolbar's back arrow
     */
    internal fun showBackArrow() {
        activity?.let {
            it.findViewById<ImageButton>(ResourceIds.toolbar_action_back)?.visibility = View.VISIBLE
        }
    }

    /**
     * This removes the focus from the SearchView (which causes the keyboard to be hidden as well)
     */
    private fun clearSearchFocus() {
        // Moving focus to the container takes it from the search view. This needs a created view.
        val transparentContainer = view!!.findViewById<FrameLayout>(ResourceIds.search_fragment_container)

        transparentContainer.requestFocus()

        val currentFocus = activity?.currentFocus

        if (currentFocus != null) {
            // hide the keyboard after a short delay
            currentFocus.postDelayed(hideKeyboard, 50)
        }
    }

    /**
     * Hides the keyboard if there is one showing.
     */
    private val hideKeyboard = Runnable {
        activity?.let {
            if (it.currentFocus != null) {

                val view = it.currentFocus
                val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view?.windowToken, 0)
            }
        }
    }

    /**
     * Clears the query text of the toolbar's search view.
     */
    private fun clearSearchText() {
        val sv = activity?.findViewById<SearchView?>(ResourceIds.top_searchview)
        // Clearing still fires onQueryTextChange with an empty string, which asks the presenter
        // with false if text was present.
        sv?.setQuery("", false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val PARAM_CATEGORIES_FRAGMENT: String = "categories_fragment"
        const val PARAM_RESULTS_FRAGMENT = "results_fragment"
        const val PARAM_SEARCH_QUERY: String = "search_query"
        const val PARAM_SHOW_CATEGORIES: String = "show_categories"
        const val PARAM_SHOWING_FRAGMENT: String = "showing_fragment"
    }
}
