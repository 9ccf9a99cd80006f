/*
 * Exercises the home screen's shop, explore and search tabs under Robolectric, against the one
 * back end that OnTheStandIn runs for the whole class. Each test opens HomeActivity on the tab
 * named by TAB_MENU_ID_EXTRA and lets results from background threads arrive with settle or await.
 * It then reads the texts on screen and taps the rows found by their text. Started screens are
 * checked through the activity's or the application's shadow. Tests that change the server's JSON
 * data put it back in a finally block, because every later test in the class reads the same data.
 */
package com.ten.carcraftmag

import android.app.Application
import android.app.SearchManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.data.database.CydenexDatabaseHelper
import app.data.database.CydenexDatabaseRepository
import android.net.Uri
import androidx.appcompat.widget.SearchView
import app.ResourceIds
import app.search.view.SearchFragment
import com.calnovo.baseapplication.common.presentation.issue.view.activity.FreeTrialActivity
import com.calnovo.sdk.domain.model.external.FeaturedArticleInformation
import com.calnovo.sdk.presentation.reader.view.activity.ReaderActivity
import core.app.base.common.data.repository.search.RecentSearchProvider
import org.robolectric.annotation.Config
import com.calnovo.baseapplication.common.data.webservice.configuration.RetrofitAdapter
import com.calnovo.baseapplication.common.domain.repository.api.NewsstandsApiRepository
import com.calnovo.baseapplication.common.presentation.category.view.activity.CategoryIssueListActivity
import com.calnovo.baseapplication.common.presentation.home.view.activity.HomeActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.IssueListActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.MagazineProfileActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.RecommendedIssuesListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.OnTheStandIn

/** The home screen's shop, explore and search tabs on the stand-in back end. */
@RunWith(RobolectricTestRunner::class)
class ShopTabsTest : OnTheStandIn() {

    /**
     * JUnit makes a new instance for each test, so this is looked up again each time.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun storeNewsstandInfo() {
        val newsstands = RetrofitAdapter.create(app, R.string.newsstand_api_url, NewsstandsApiRepository::class.java)
        // toBlocking().first() blocks until the GB newsstand info is stored, before any tab is
        // built.
        CydenexDatabaseRepository(CydenexDatabaseHelper(app)).insertCydenex(newsstands.getCydenexInfo("GB").toBlocking().first())
    }

    @Test
    fun shopTabShowsTheStorefrontListsAndBanners() {
        // texts() keeps only TextViews that are shown. The list is passed as the assertion message
        // so that a failure prints what was visible.
        val shown = texts(home(R.id.menu_shop).findViewById(R.id.storefront_recycler))
        assertTrue(shown.toString(), shown.containsAll(listOf("Hot rods", "Sign up", "Latest issues", "Car Craft")))
    }

    @Test
    fun tapOnAnIssueOpensItsDetail() {
        val home = home(R.id.menu_shop)
        // clickRow climbs from the matching text up to its row before tapping, so the row's own
        // click handler runs.
        clickRow(home.findViewById(R.id.storefront_recycler), "Car Craft")
        assertEquals(MagazineProfileActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun tapOnACategoryBannerOpensTheCategory() {
        val home = home(R.id.menu_shop)
        clickRow(home.findViewById(R.id.storefront_recycler), "Hot rods")
        val started = shadowOf(home).nextStartedActivity
        assertEquals(CategoryIssueListActivity::class.java.name, started.component!!.className)
        // The category banner must pass its category id 1 as the string "1".
        assertEquals("1", started.getStringExtra("EXTRA_ISSUE_LIST_IDENTIFIER"))
    }

    @Test
    fun viewAllOpensTheIssueList() {
        val home = home(R.id.menu_shop)
        // The first visible view-all in depth-first order is taken. Rows whose view-all is hidden
        // are skipped, and the assertion expects that row to be the one titled "Latest issues".
        val row = find(home.findViewById(R.id.storefront_recycler)) { it.id == R.id.storefront_row_view_all && it.visibility == View.VISIBLE }
        row!!.performClick()
        val started = shadowOf(home).nextStartedActivity
        assertEquals(IssueListActivity::class.java.name, started.component!!.className)
        assertEquals("Latest issues", started.getStringExtra("EXTRA_LIST_TITLE"))
    }

    /**
     * The 1600dp by 1600dp screen gives the RecyclerView room to lay out rows further down the
     * storefront. Only rows that are laid out can be found. The view-all is looked up beside the
     * title, through the parent they share.
     */
    @Test
    @Config(qualifiers = "w1600dp-h1600dp")
    fun theRecommendedRowsViewAllOpensTheRecommendedIssues() {
        val home = home(R.id.menu_shop)
        val title = find(home.findViewById(R.id.storefront_recycler)) { it is TextView && it.text.toString() == "Recommended for you" }!!
        (title.parent as View).findViewById<View>(R.id.storefront_row_view_all).performClick()
        assertEquals(RecommendedIssuesListActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    @Config(qualifiers = "w1600dp-h1600dp")
    fun storyRowOpensTheReaderAtTheStoryAndItsViewAllTheExploreTab() {
        val home = home(R.id.menu_shop)
        clickRow(home.findViewById(R.id.storefront_recycler), "Building a hot rod")
        // The reader is found through startedReader. Its featured-article extra must carry the
        // tapped story's name.
        assertEquals("Building a hot rod", startedReader().getParcelableExtra<FeaturedArticleInformation>(ReaderActivity.EXTRA_FEATURED_ARTICLE)!!.articleName)
        val title = find(home.findViewById(R.id.storefront_recycler)) { it is TextView && it.text.toString() == "Featured stories" }!!
        (title.parent as View).findViewById<View>(R.id.storefront_row_view_all).performClick()
        // The stories row's view-all starts the home screen again, with the explore tab's menu id.
        // The 0 default makes a missing extra fail the check.
        assertEquals(R.id.menu_explore, shadowOf(home).nextStartedActivity.getIntExtra("TAB_MENU_ID_EXTRA", 0))
    }

    @Test
    @Config(qualifiers = "w1600dp-h1600dp")
    fun eachBannerKindOpensItsScreen() {
        val home = home(R.id.menu_shop)
        val banners = home.findViewById<View>(R.id.storefront_recycler)
        // Every tap is followed at once by its check, so each nextStartedActivity returns the
        // start caused by that tap.
        clickRow(banners, "Spring sale")
        assertEquals("SPRING", shadowOf(home).nextStartedActivity.getStringExtra("EXTRA_CAMPAIGN_CODE"))
        clickRow(banners, "All the latest")
        assertEquals("storefront_list_01", shadowOf(home).nextStartedActivity.getStringExtra("EXTRA_ISSUE_LIST_IDENTIFIER"))
        clickRow(banners, "Club offers")
        // A link banner starts an intent whose data is the banner's URL.
        assertEquals("https://www.service.example/offers", shadowOf(home).nextStartedActivity.dataString)
        clickRow(banners, "Try a month free")
        val trial = shadowOf(home).nextStartedActivity
        assertEquals(FreeTrialActivity::class.java.name, trial.component!!.className)
        // The free-trial banner must pass its target key as a Long of 1600.
        assertEquals(1600L, trial.getLongExtra("EXTRA_TARGET_KEY", 0))
    }

    @Test
    fun searchWithoutLatestNewsShowsOnlyPublications() {
        // The configuration is not shadowed here, so the results are expected to have no articles
        // section.
        val search = search("car craft")
        await { texts(search.requireView()).contains("Car Craft") }
        // The articles section heading must be absent from the shown texts.
        assertTrue(!texts(search.requireView()).contains(app.getString(R.string.search_results_articles)))
    }

    /**
     * LatestNewsOn only replaces isLatestNewsOptionAvailable because the configuration package is
     * listed in instrumentedPackages. The app class is then instrumented, and the shadow can apply
     * to it.
     */
    @Test
    @Config(shadows = [LatestNewsOn::class], instrumentedPackages = [CONFIGURATION])
    fun searchShowsTheResultsOfAQueryAndAStoryOpensInTheReader() {
        val search = search("hot rod")
        val shown = texts(search.requireView())
        assertTrue(shown.toString(), shown.containsAll(listOf("Building a hot rod", "Car Craft January")))
        // The story row sits in the search fragment's own list, which clickRow climbs to.
        clickRow(search.requireView(), "Building a hot rod")
        assertEquals(ReaderActivity::class.java.name, startedReader().component!!.className)
    }

    @Test
    fun categoryTapFromSearchOpensTheCategorysIssues() {
        // A null query skips the search intent, so the tab stays in the state it has before any
        // search.
        val search = search(null)
        assertTrue(texts(search.requireView()).containsAll(listOf("Hot rods", "Classics")))
        clickRow(search.requireView(), "Hot rods")
        // The category list is started from the fragment's activity, so that activity's shadow
        // holds the intent.
        val started = shadowOf(search.requireActivity()).nextStartedActivity
        assertEquals(CategoryIssueListActivity::class.java.name, started.component!!.className)
        assertEquals("1", started.getStringExtra("EXTRA_ISSUE_LIST_IDENTIFIER"))
    }

    @Test
    fun clearingTheQueryShowsTheCategoriesAgain() {
        val search = search("hot rod")
        // The query is changed without submitting it. The tab must react to the text change alone.
        search.requireActivity().findViewById<SearchView>(ResourceIds.top_searchview).setQuery("", false)
        settle()
        val shown = texts(search.requireView())
        assertTrue(shown.toString(), shown.contains("Hot rods") && !shown.contains("Car Craft January"))
        // Once the query is cleared, the toolbar's back action must be hidden again.
        assertEquals(View.GONE, search.requireActivity().findViewById<View>(ResourceIds.toolbar_action_back).visibility)
    }

    @Test
    fun aSearchIsOfferedAsARecentSuggestion() {
        search("hot rod")
        // Asks the recent-search provider's suggestion path with "hot" as the selection argument.
        // The earlier "hot rod" search must have been saved and must match it.
        val suggestions = app.contentResolver.query(Uri.parse("content://" + RecentSearchProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY),
            null, null, arrayOf("hot"), null)!!
        assertTrue(suggestions.moveToFirst())
        // SUGGEST_COLUMN_QUERY holds the whole saved query, not the typed part.
        assertEquals("hot rod", suggestions.getString(suggestions.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)))
    }

    /**
     * CategoriesOff needs its package instrumented, as LatestNewsOn does. Detaching and then
     * attaching with commitNow destroys the fragment's view and builds it again on the same
     * instance. The empty state must come back on the rebuilt view.
     */
    @Test
    @Config(shadows = [CategoriesOff::class], instrumentedPackages = [CONFIGURATION])
    fun withoutCategoriesTheSearchTabShowsItsEmptyStateAgainOnceItsViewIsRebuilt() {
        val search = search(null)
        val begin = app.getString(R.string.search_empty_state_begin_your_search_here)
        assertTrue(texts(search.requireView()).contains(begin))
        search.parentFragmentManager.beginTransaction().detach(search).commitNow()
        search.parentFragmentManager.beginTransaction().attach(search).commitNow()
        settle()
        assertTrue(texts(search.requireView()).contains(begin))
    }

    @Test
    fun failedSearchShowsTheError() {
        // remove returns the issues so that finally can put them back. Without that, later tests
        // in the class would run without issues.
        val issues = backend.data().getAsJsonObject("app").remove("issues")
        try {
            val search = search("hot rod")
            // The search is expected to show the network error text once the issues are gone.
            await { texts(search.requireView()).contains(app.getString(R.string.network_error)) }
        } finally {
            backend.data().getAsJsonObject("app").add("issues", issues)
        }
    }

    @Test
    fun exploreTabLoadsTheNextPageAtTheEndAndAnArticleOpensInTheReader() {
        val home = home(R.id.menu_explore)
        val list = home.findViewById<View>(R.id.featured_articles_recycler)
        await { texts(list).containsAll(listOf("Building a hot rod", "Carburettor tuning")) }
        // The explore tab must have asked for page 2 of the featured articles after showing the
        // first page.
        assertTrue(backend.requests().any { it.contains("issueId=featured&page=2") })
        clickRow(list, "Building a hot rod")
        assertEquals("Building a hot rod", startedReader().getParcelableExtra<FeaturedArticleInformation>(ReaderActivity.EXTRA_FEATURED_ARTICLE)!!.articleName)
    }

    @Test
    fun exploreTabShowsALoadError() {
        // Removing the featured articles makes the explore tab's load fail. They are restored in
        // finally, for the other tests.
        val articles = backend.data().getAsJsonObject("shop").getAsJsonObject("articles").remove("featured")
        try {
            val home = home(R.id.menu_explore)
            await { texts(home.window.decorView).contains(app.getString(R.string.unexpected_error)) }
        } finally {
            backend.data().getAsJsonObject("shop").getAsJsonObject("articles").add("featured", articles)
        }
    }

    /** The search tab, after a search for the query when there is one. */
    private fun search(query: String?): SearchFragment {
        // After the first settle, newIntent delivers an ACTION_SEARCH intent to the running
        // activity, as a submitted search would. single() fails the test unless exactly one
        // SearchFragment exists.
        val controller = Robolectric.buildActivity(HomeActivity::class.java,
            Intent(app, HomeActivity::class.java).putExtra("TAB_MENU_ID_EXTRA", R.id.menu_search)).setup()
        settle()
        if (query != null) controller.newIntent(Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query))
        settle()
        return controller.get().supportFragmentManager.fragments.filterIsInstance<SearchFragment>().single()
    }

    /** The reader the SDK starts. */
    private fun startedReader(): Intent {
        // Polls the application's shadow, since the reader may be started from outside the
        // activity. Intents for other activities are taken off the queue and dropped. After 200
        // rounds of about 25 ms each, the test fails.
        repeat(200) {
            shadowOf(app).nextStartedActivity?.let { if (it.component?.className == ReaderActivity::class.java.name) return it }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
        throw AssertionError("no reader")
    }

    /**
     * The tab is picked by its menu id through TAB_MENU_ID_EXTRA. settle() gives the tab's first
     * requests time to come back.
     */
    private fun home(tab: Int): HomeActivity {
        val intent = Intent(app, HomeActivity::class.java).putExtra("TAB_MENU_ID_EXTRA", tab)
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        settle()
        return home
    }

    /** Lets the requests on Rx's io threads come back to the main looper. */
    private fun settle() = repeat(30) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(30)
    }

    /**
     * Idles before each check, for up to 200 rounds with 25 ms sleeps, about 5 s, then fails.
     */
    private fun await(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    /**
     * Pre-order depth-first search: a view is tested before its children, and the first match
     * found is returned.
     */
    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    /**
     * The predicate always returns false, so find visits every view and collects the shown
     * TextViews along the way.
     */
    private fun texts(view: View): List<String> {
        val out = ArrayList<String>()
        find(view) { if (it is TextView && it.isShown) out.add(it.text.toString()); false }
        return out
    }

    /** Taps the list row that shows the text. */
    private fun clickRow(list: View, text: String) {
        // The first TextView in depth-first order with exactly this text is taken. A missing text
        // throws at !!.
        var row = find(list) { it is TextView && it.text.toString() == text }!!
        // Climbs until the parent is a RecyclerView other than the storefront one, so the tapped
        // view is an item of an inner list. The text must sit inside such a list, or the climb
        // passes the root and the cast fails.
        while ((row.parent as View).let { it !is RecyclerView || it.id == R.id.storefront_recycler }) row = row.parent as View
        row.performClick()
    }
}
