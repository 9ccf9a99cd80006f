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
import app.search.view.SearchFragment
import com.calnovo.baseapplication.common.data.webservice.configuration.RetrofitAdapter
import com.calnovo.baseapplication.common.domain.repository.api.NewsstandsApiRepository
import com.calnovo.baseapplication.common.presentation.category.view.activity.CategoryIssueListActivity
import com.calnovo.baseapplication.common.presentation.home.view.activity.HomeActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.IssueListActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.MagazineProfileActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInBackend

/** The home screen's shop, explore and search tabs on the stand-in back end. */
@RunWith(RobolectricTestRunner::class)
class ShopTabsTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun storeNewsstandInfo() {
        val newsstands = RetrofitAdapter.create(app, R.string.newsstand_api_url, NewsstandsApiRepository::class.java)
        CydenexDatabaseRepository(CydenexDatabaseHelper(app)).insertCydenex(newsstands.getCydenexInfo("GB").toBlocking().first())
    }

    @Test
    fun shopTabShowsTheStorefrontListsAndBanners() {
        val shown = texts(home(R.id.menu_shop).findViewById(R.id.storefront_recycler))
        assertTrue(shown.toString(), shown.containsAll(listOf("Hot rods", "Sign up", "Latest issues", "Car Craft")))
    }

    @Test
    fun tapOnAnIssueOpensItsDetail() {
        val home = home(R.id.menu_shop)
        clickRow(home.findViewById(R.id.storefront_recycler), "Car Craft")
        assertEquals(MagazineProfileActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun tapOnACategoryBannerOpensTheCategory() {
        val home = home(R.id.menu_shop)
        clickRow(home.findViewById(R.id.storefront_recycler), "Hot rods")
        val started = shadowOf(home).nextStartedActivity
        assertEquals(CategoryIssueListActivity::class.java.name, started.component!!.className)
        assertEquals("1", started.getStringExtra("EXTRA_ISSUE_LIST_IDENTIFIER"))
    }

    @Test
    fun viewAllOpensTheIssueList() {
        val home = home(R.id.menu_shop)
        val row = find(home.findViewById(R.id.storefront_recycler)) { it.id == R.id.storefront_row_view_all && it.visibility == View.VISIBLE }
        row!!.performClick()
        val started = shadowOf(home).nextStartedActivity
        assertEquals(IssueListActivity::class.java.name, started.component!!.className)
        assertEquals("Latest issues", started.getStringExtra("EXTRA_LIST_TITLE"))
    }

    @Test
    fun searchTabShowsTheCategoriesThenTheResultsOfAQuery() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java,
            Intent(app, HomeActivity::class.java).putExtra("TAB_MENU_ID_EXTRA", R.id.menu_search)).setup()
        settle()
        val search = controller.get().supportFragmentManager.fragments.filterIsInstance<SearchFragment>().single()
        assertTrue(texts(search.requireView()).containsAll(listOf("Hot rods", "Classics")))
        controller.newIntent(Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "hot rod"))
        settle()
        val shown = texts(search.requireView())
        assertTrue(shown.toString(), shown.containsAll(listOf("Building a hot rod", "Car Craft January")))
    }

    @Test
    fun exploreTabShowsTheFeaturedArticles() {
        val home = home(R.id.menu_explore)
        assertTrue(texts(home.findViewById(R.id.featured_articles_recycler)).contains("Building a hot rod"))
    }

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

    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    private fun texts(view: View): List<String> {
        val out = ArrayList<String>()
        find(view) { if (it is TextView && it.isShown) out.add(it.text.toString()); false }
        return out
    }

    /** Taps the list row that shows the text. */
    private fun clickRow(list: View, text: String) {
        var row = find(list) { it is TextView && it.text.toString() == text }!!
        while ((row.parent as View).let { it !is RecyclerView || it.id == R.id.storefront_recycler }) row = row.parent as View
        row.performClick()
    }

    companion object {
        private lateinit var backend: StandInBackend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = StandInBackend.start()
            backend.pointAppAtIt()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }
}
