/*
 * Drives the issue-list screens, the free-trial page, the cover and more-info screens and the
 * table of contents under Robolectric, against the one back end that OnTheStandIn starts for the
 * whole class. Before each test the GB newsstand info is fetched through the app's own Retrofit
 * client and written to the database. Each test builds its activity with setup() and then polls
 * with await until rows or views appear. Taps are checked through the shadow's next started
 * activity, and calls the app made are checked through the back end's request log.
 */
package com.ten.carcraftmag

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.data.database.CydenexDatabaseHelper
import app.data.database.CydenexDatabaseRepository
import com.calnovo.baseapplication.common.data.webservice.configuration.RetrofitAdapter
import com.calnovo.baseapplication.common.domain.repository.api.NewsstandsApiRepository
import com.calnovo.baseapplication.common.presentation.category.view.activity.CategoryIssueListActivity
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.AuthenticationActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.CampaignIssueListActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.FreeTrialActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.IssueCoverActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.IssueListActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.IssueMoreInfoActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.MagazineProfileActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.PublicationIssueListActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.RecommendedIssuesListActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.TocListActivity
import issue.model.IssueCategory
import issue.model.IssueDetailView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.OnTheStandIn

/** The issue lists, the cover and more-info screens and the table of contents on the stand-in back end. */
@RunWith(RobolectricTestRunner::class)
class IssueListsTest : OnTheStandIn() {

    /**
     * JUnit makes a new instance of the class for each test, so this context is looked up again
     * for every test.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun storeNewsstandInfo() {
        val newsstands = RetrofitAdapter.create(app, R.string.newsstand_api_url, NewsstandsApiRepository::class.java)
        // toBlocking().first() waits for the response, so the database holds the newsstand info
        // before any test builds a screen.
        CydenexDatabaseRepository(CydenexDatabaseHelper(app)).insertCydenex(newsstands.getCydenexInfo("GB").toBlocking().first())
    }

    @Test
    fun storefrontListShowsItsIssuesPageByPageAndATapOpensTheIssue() {
        // start() puts only String extras, so the list identifier "storefront_list_01" travels as
        // a string.
        val list = start(IssueListActivity::class.java, "EXTRA_ISSUE_LIST_IDENTIFIER" to "storefront_list_01", "EXTRA_LIST_TITLE" to "Latest issues")
        assertEquals(listOf("Car Craft February", "Car Craft January", "Classic Car Weekly 1"), rows(list, 3))
        // The test never scrolls, so this request shows the list asked for its second page by
        // itself.
        assertTrue(backend.requests().any { it.contains("/lists/storefront_list_01?page=2") })
        list.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).performClick()
        // nextStartedActivity removes the intent it returns, so a later call in the same test
        // cannot see this start again.
        assertEquals(MagazineProfileActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    @Test
    fun categoryListShowsTheCategorysIssues() {
        assertEquals(listOf("Car Craft January", "Car Craft February"),
            rows(start(CategoryIssueListActivity::class.java, "EXTRA_ISSUE_LIST_IDENTIFIER" to "1", "EXTRA_LIST_TITLE" to "Hot rods"), 2))
        // A category list asks a path of its own: the identifier, then /issues, then page=1.
        assertTrue(backend.requests().any { it.contains("/lists/1/issues?page=1") })
    }

    @Test
    fun campaignListIsAskedForWithItsCampaignCode() {
        val list = start(CampaignIssueListActivity::class.java, "EXTRA_ISSUE_LIST_IDENTIFIER" to "spring-sale", "EXTRA_CAMPAIGN_CODE" to "SPRING")
        assertEquals(listOf("Classic Car Weekly 1", "Car Craft January"), rows(list, 2))
        // The campaign code is added to the list request as a campaign query parameter after the
        // page number.
        assertTrue(backend.requests().any { it.contains("/lists/spring-sale?page=1&campaign=SPRING") })
        list.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).performClick()
        // The campaign code also has to reach the issue screen that the tap starts.
        assertEquals("SPRING", shadowOf(list).nextStartedActivity.getStringExtra("EXTRA_CAMPAIGN_CODE"))
    }

    @Test
    fun recommendedListShowsTheRecommendationsAndATapIsReportedUnderItsScenario() {
        val list = start(RecommendedIssuesListActivity::class.java, "EXTRA_ISSUE_LIST_IDENTIFIER" to "3", "EXTRA_LIST_TITLE" to "Recommended")
        val recycler = list.findViewById<RecyclerView>(R.id.recycler_view)
        // Both checks are needed: the adapter can hold all 8 items before the RecyclerView has
        // laid out any child view, and getChildAt(0) needs one.
        await { recycler.adapter!!.itemCount == 8 && recycler.childCount > 0 }
        assertEquals("Car Craft February", recycler.getChildAt(0).findViewById<TextView>(R.id.issue_name).text.toString())
        recycler.getChildAt(0).performClick()
        assertEquals(MagazineProfileActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
        // The array is looked up once and then polled. The wait can only succeed if the back end
        // appends new events to this same JSON object.
        val events = backend.data().getAsJsonObject("app").getAsJsonArray("recommendationEvents")
        // The ?. lets events that have no scenario field fail the match instead of throwing.
        await { events.any { it.asJsonObject.get("type").asString == "click" && it.asJsonObject.get("scenario")?.asString == "A_MAIN_RECO" } }
    }

    @Test
    fun freeTrialPageShowsTheTrialAndItsCallToActionAsksASignedOutUserToSignIn() {
        // The target key goes in as a Long (100L), so the screen must read it with a long getter.
        val trial = Robolectric.buildActivity(FreeTrialActivity::class.java, Intent(app, FreeTrialActivity::class.java)
            .putExtra("EXTRA_TARGET_KEY", 100L)).setup().get()
        val cta = trial.findViewById<Button>(R.id.activity_free_trial_cta_b)
        await { cta.isShown }
        assertEquals(app.getString(R.string.free_trial_activity_button), cta.text.toString())
        cta.performClick()
        // The call to action starts sign-in for a result, so the intent is taken from the
        // for-result queue together with its request code, which must be 1001.
        val signIn = shadowOf(trial).nextStartedActivityForResult
        assertEquals(AuthenticationActivity::class.java.name, signIn.intent.component!!.className)
        assertEquals(1001, signIn.requestCode)
    }

    @Test
    fun publicationListShowsItsRecentIssues() {
        // The classification extra is an Int, which start() cannot put, so the intent is built
        // here by hand.
        val list = Robolectric.buildActivity(PublicationIssueListActivity::class.java, Intent(app, PublicationIssueListActivity::class.java)
            .putExtra("EXTRA_ISSUE_LIST_IDENTIFIER", "10").putExtra("EXTRA_ISSUE_CLASSIFICATION", 0)).setup().get()
        assertEquals(listOf("Car Craft January", "Car Craft February"), rows(list, 2))
    }

    @Test
    fun coverScreenShowsThePublicationName() {
        val cover = Robolectric.buildActivity(IssueCoverActivity::class.java, Intent(app, IssueCoverActivity::class.java)
            .putExtra("COVER_EXTRA_ISSUE_DETAIL", detail())).setup().get()
        // texts() walks the whole window, so the publication name may appear anywhere on the
        // screen.
        assertTrue(texts(cover.window.decorView).contains("Car Craft"))
    }

    @Test
    fun moreInfoShowsTheIssueAndItsCategoryOpensTheCategoryList() {
        val info = Robolectric.buildActivity(IssueMoreInfoActivity::class.java, Intent(app, IssueMoreInfoActivity::class.java)
            .putExtra("COVER_EXTRA_ISSUE_DETAIL", detail())).setup().get()
        // The screen is expected to show the country and the publisher with a label in front, and
        // each category name as it is.
        assertTrue(texts(info.window.decorView).containsAll(listOf("Country: GB", "Publisher: Car Craft Media", "Hot rods")))
        info.findViewById<View>(R.id.category_label).performClick()
        val started = shadowOf(info).nextStartedActivity
        assertEquals(CategoryIssueListActivity::class.java.name, started.component!!.className)
        // The category id 1 from detail() has to arrive as the string "1".
        assertEquals("1", started.getStringExtra("EXTRA_ISSUE_LIST_IDENTIFIER"))
    }

    @Test
    fun tableOfContentsListsTheStoriesAndATapOpensTheReaderAtTheStory() {
        // Issue and publication ids go in as Int extras, and they match the ids that detail()
        // uses.
        val toc = Robolectric.buildActivity(TocListActivity::class.java, Intent(app, TocListActivity::class.java)
            .putExtra("EXTRA_ISSUE_ID", 100).putExtra("EXTRA_PUBLICATION_ID", 10).putExtra("EXTRA_ISSUE_NAME", "Car Craft January")).setup().get()
        val list = toc.findViewById<RecyclerView>(R.id.recycler_view)
        // The wait needs exactly two laid-out rows. If there were more stories it would time out.
        await { list.childCount == 2 }
        assertTrue(texts(list).contains("Building a hot rod"))
        list.getChildAt(0).performClick()
        // The tap's only effect checked is a request whose URL has both "/sdk/" and the issue id
        // 100.
        await { backend.requests().any { it.contains("/sdk/") && it.contains("100") } }
    }

    /**
     * The issue that the cover and more-info screens get: issue 100 of publication 10, with the
     * single category (1, "Hot rods").
     */
    private fun detail() = IssueDetailView().apply {
        setIssueId(100)
        setPublicationId(10)
        setIssueName("Car Craft January")
        setPublicationName("Car Craft")
        setCoverImage("")
        setCountry("GB")
        setLanguage("en")
        setPublisher("Car Craft Media")
        setCategories(listOf(IssueCategory(1, "Hot rods")))
    }

    /**
     * Pairs are put in order, so if a key is given twice the later value wins.
     */
    private fun start(type: Class<out Activity>, vararg extras: Pair<String, String>): Activity {
        val intent = Intent(app, type)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The issue names of the list once it holds count rows. */
    private fun rows(list: Activity, count: Int): List<String> {
        // Each wait needs an exact count. A list with more items than count, or with fewer rows
        // laid out, makes the wait time out instead of returning a prefix.
        val recycler = list.findViewById<RecyclerView>(R.id.recycler_view)
        // The adapter may already hold all items before the RecyclerView has laid out that many
        // children, hence the second wait.
        await { recycler.adapter!!.itemCount == count }
        await { recycler.childCount == count }
        // The names are read by child index, so the asserted order is the order in which the
        // RecyclerView holds its child views.
        return (0 until count).map { recycler.getChildAt(it).findViewById<TextView>(R.id.issue_name).text.toString() }
    }

    /**
     * Each round idles the main looper first, so results posted from background threads are
     * delivered before the condition is checked. There are at most 400 rounds with 25 ms sleeps,
     * about 10 s, and then the test fails.
     */
    private fun await(condition: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    /**
     * Collects texts depth-first, including hidden views and TextView subclasses such as Button.
     * Views that are neither a TextView nor a ViewGroup add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
