/*
 * Exercises the magazine profile screen and the thank-you page as Robolectric activities against
 * the inherited backend. Before each test the GB newsstand record is fetched through the Retrofit
 * API and inserted into the local database. signIn writes a user id into the user_manager
 * preferences and, by default, signs that user into the SDK as well. Tests open
 * MagazineProfileActivity with an IssueView or a publication identifier and use settle to wait for
 * views. They then assert on texts, visibility, started activities, toasts, snackbars and the
 * backend's request log. The final test installs a shadow of GoogleIapRepository that prices
 * subscriptions by SKU.
 */
package com.calnovo.baseapplication.common.presentation.issue

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.cydenex.SdkLibraryGateway
import app.data.database.CydenexDatabaseHelper
import app.data.database.CydenexDatabaseRepository
import app.sdk.CalnovoSdkRepository
import com.calnovo.baseapplication.common.data.preferences.UserManagerRepositoryImpl
import com.calnovo.baseapplication.common.data.webservice.configuration.RetrofitAdapter
import com.calnovo.baseapplication.common.domain.repository.api.NewsstandsApiRepository
import com.calnovo.baseapplication.common.presentation.category.view.activity.CategoryIssueListActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.IssueCoverActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.IssueMoreInfoActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.MagazineProfileActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.ThankYouActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.TocListActivity
import com.calnovo.sdk.CalnovoErrorType
import com.calnovo.sdk.presentation.download.event.DownloadErrorEvent
import com.calnovo.sdk.presentation.reader.view.activity.ReaderActivity
import com.ten.carcraftmag.CONFIGURATION
import com.ten.carcraftmag.GooglePlayOn
import com.ten.carcraftmag.R
import app.repository.iap.GoogleIapRepository
import app.ui.helpers.formatPrice
import data.billing.SkuInfo
import java.util.concurrent.TimeUnit
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import rx.Observable
import issue.model.IssueView
import issue.model.OrderResultView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.OnTheStandIn

/** The issue profile and the thank-you page, on the stand-in back end. */
@RunWith(RobolectricTestRunner::class)
class IssueProfileTest : OnTheStandIn() {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** The splash stores the newsstand of the device's country before any screen opens. */
    @Before
    fun storeNewsstandInfo() {
        // toBlocking().first() waits for the fetch, so the record is in the database before any
        // screen opens.
        CydenexDatabaseRepository(CydenexDatabaseHelper(app)).insertCydenex(
            RetrofitAdapter.create(app, R.string.newsstand_api_url, NewsstandsApiRepository::class.java)
                .getCydenexInfo("GB").toBlocking().first())
    }

    private fun signIn(userId: Long, intoTheReader: Boolean = true) {
        // commit writes synchronously, so the id is stored before any activity reads it.
        app.getSharedPreferences("user_manager", 0).edit().putLong(UserManagerRepositoryImpl.USER_ID, userId).commit()
        // With intoTheReader false only the app-side user is set and the SDK is left signed out.
        if (intoTheReader) SdkLibraryGateway(CalnovoSdkRepository()).signIn(userId)
    }

    private fun profile(intent: Intent) = Robolectric.buildActivity(MagazineProfileActivity::class.java, intent).setup().get()

    /**
     * The IssueView carries only issue and publication ids, with its other three fields null, so
     * the screen must load everything else itself.
     */
    private fun profile(issueId: Int, publicationId: Int = 10) = profile(Intent(app, MagazineProfileActivity::class.java)
        .putExtra("EXTRA_ISSUE_VIEW", IssueView(issueId, publicationId, null, null, null)))

    private fun MagazineProfileActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MagazineProfileActivity.shown(id: Int) = findViewById<View>(id).isShown

    /**
     * Up to 300 rounds of idle and a 25 ms sleep, about 7.5 seconds of sleep, before failing.
     */
    private fun settle(until: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    /**
     * Collects every TextView's text under view, depth first in child order; views of other kinds
     * add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun rows(profile: MagazineProfileActivity, list: Int): RecyclerView {
        // Each included list has its own profile_list_recyclerview, so the lookup starts inside
        // the given list; it then waits for at least one row.
        val rows = profile.findViewById<View>(list).findViewById<RecyclerView>(R.id.profile_list_recyclerview)
        settle { rows.childCount > 0 }
        return rows
    }

    /**
     * Looks up the Material snackbar's text view; null while no snackbar is shown.
     */
    private fun snackbar(profile: MagazineProfileActivity) =
        profile.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    /**
     * Pops the next activity started through the application context, not through an activity.
     */
    private fun startedByApp() = shadowOf(app).nextStartedActivity

    @Test
    fun profileShowsTheIssueItsPricesItsContentsAndThePublicationsIssues() {
        val profile = profile(100)
        settle { profile.shown(R.id.buy_price) && profile.shown(R.id.toc_list) }
        assertEquals("Car Craft January", profile.text(R.id.issue_name))
        assertEquals("Hot rods", profile.text(R.id.issue_category))
        // Prices are checked with contains, so the currency symbol and formatting around the
        // number do not matter.
        assertTrue(profile.text(R.id.buy_price).contains("5.99"))
        assertTrue(profile.text(R.id.subscribe_disc_price).contains("35.99"))
        assertTrue(texts(rows(profile, R.id.toc_list)).contains("Building a hot rod"))
        assertTrue(texts(rows(profile, R.id.recent_issues_recyclerview)).contains("Car Craft February"))
        assertTrue(texts(rows(profile, R.id.special_issues_recyclerview)).contains("Car Craft Free Special"))
    }

    @Test
    fun profileOpenedByPublicationShowsItsLatestIssueWithItsContentsAndCampaign() {
        // Opened by publication id with a campaign code; the screen must load that publication's
        // latest issue, 101, and pass the campaign in the issue request's query.
        val profile = profile(Intent(app, MagazineProfileActivity::class.java)
            .putExtra("EXTRA_PUBLICATION_IDENTIFIER", 10).putExtra("EXTRA_CAMPAIGN_CODE", "SPRING"))
        settle { profile.text(R.id.issue_name) == "Car Craft February" && profile.shown(R.id.buy_price) }
        assertTrue(backend.requests().any { it.contains("/issues/101?") && it.contains("campaign=SPRING") })
        rows(profile, R.id.toc_list).getChildAt(0).performClick()
        // Clicking the first contents row must lead to an SDK request naming 101.
        settle { backend.requests().any { it.contains("/sdk/") && it.contains("101") } }
    }

    @Test
    fun issueOfAPublicationWithoutSubscriptionOffersItselfAlone() {
        // Publication 12 has no subscription, so the issue's own price shows and the subscribe
        // button stays hidden.
        signIn(42, intoTheReader = false)
        val profile = profile(300, 12)
        settle { profile.shown(R.id.buy_price) }
        assertTrue(profile.text(R.id.buy_price).contains("9.60"))
        assertTrue(!profile.shown(R.id.subscribe_button))
    }

    @Test
    fun ownedIssueIsReadInTheReader() {
        // User 42 owns issue 100, so the read button replaces the buy button.
        signIn(42)
        val profile = profile(100)
        settle { profile.shown(R.id.read_button) }
        assertTrue(!profile.shown(R.id.buy_button))
        profile.findViewById<View>(R.id.read_button).performClick()
        settle { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(ReaderActivity::class.java.name, startedByApp().component!!.className)
    }

    @Test
    fun addToLibraryChecksTheIssueOutAndThenOffersToReadIt() {
        // User 43 does not own 101; adding it checks the issue out, then shows the read button and
        // the success toast.
        signIn(43)
        val profile = profile(101)
        settle { profile.shown(R.id.add_library_button) }
        profile.findViewById<View>(R.id.add_library_button).performClick()
        settle { profile.shown(R.id.read_button) }
        assertEquals(app.getString(R.string.add_library_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun addAndReadOpensTheReaderOnceCheckedOut() {
        signIn(43)
        val profile = profile(100)
        settle { profile.shown(R.id.add_read_button) }
        profile.findViewById<View>(R.id.add_read_button).performClick()
        settle { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(ReaderActivity::class.java.name, startedByApp().component!!.className)
        // The checkout path carries the user, publication and issue ids.
        assertTrue(backend.requests().any { it.startsWith("POST /entitlement/users/43/publications/10/issues/100/checkout") })
    }

    @Test
    fun refusedCheckoutShowsAnErrorAndNoSuccess() {
        signIn(43)
        val profile = profile(101)
        settle { profile.shown(R.id.add_library_button) }
        // The stored user changes to 42 after the page loaded for 43, and the checkout is then
        // expected to be refused: generic error snackbar and no toast.
        signIn(42, intoTheReader = false)
        profile.findViewById<View>(R.id.add_library_button).performClick()
        settle { snackbar(profile) != null }
        assertEquals(app.getString(R.string.unexpected_error), snackbar(profile))
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun expiredCheckoutHidesTheReadButtonAndSaysSo() {
        // User 44 with issue 201 of publication 11 gives an expired checkout, shown in a snackbar
        // with both read and buy hidden.
        signIn(44, intoTheReader = false)
        val profile = profile(201, 11)
        settle { snackbar(profile) != null }
        assertEquals(app.getString(R.string.expired_checkout_message), snackbar(profile))
        assertTrue(!profile.shown(R.id.read_button) && !profile.shown(R.id.buy_button))
    }

    @Test
    fun coverMoreInfoCategoryAndTermsOpenTheirScreens() {
        val profile = profile(100)
        settle { profile.shown(R.id.issue_category) }
        // These screens are started from the profile itself, so they are read from
        // shadowOf(profile) rather than startedByApp.
        profile.findViewById<View>(R.id.issue_image).performClick()
        assertEquals(IssueCoverActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        profile.findViewById<View>(R.id.more_button).performClick()
        assertEquals(IssueMoreInfoActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        profile.findViewById<View>(R.id.issue_category_container).performClick()
        assertEquals(CategoryIssueListActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        // Called directly; the started intent carries the configured terms URL under EXTRA_URL.
        profile.onClickTerms()
        assertEquals(app.getString(R.string.config_terms_url), shadowOf(profile).nextStartedActivity.getStringExtra("EXTRA_URL"))
    }

    @Test
    fun tableOfContentsOpensAStoryAndViewAllListsThem() {
        signIn(42)
        val profile = profile(100)
        // For an owned issue the first contents row opens the reader through the application
        // context, while view all starts TocListActivity from the profile.
        rows(profile, R.id.toc_list).getChildAt(0).performClick()
        settle { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(ReaderActivity::class.java.name, startedByApp().component!!.className)
        profile.findViewById<View>(R.id.toc_list).findViewById<View>(R.id.profile_list_view_all).performClick()
        assertEquals(TocListActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
    }

    @Test
    fun anotherIssueOfThePublicationOpensItsOwnProfile() {
        val profile = profile(100)
        // The second recent-issues row is issue 101, which opens another profile with its own
        // IssueView.
        rows(profile, R.id.recent_issues_recyclerview).getChildAt(1).performClick()
        val started = shadowOf(profile).nextStartedActivity
        assertEquals(MagazineProfileActivity::class.java.name, started.component!!.className)
        assertEquals(101, started.getParcelableExtra<IssueView>("EXTRA_ISSUE_VIEW")!!.id)
    }

    @Test
    fun shareSendsTheIssuesAddress() {
        val profile = profile(100)
        settle { profile.shown(R.id.buy_price) }
        // The share menu starts a chooser whose EXTRA_INTENT holds the issue address as text.
        shadowOf(profile).clickMenuItem(R.id.menu_share)
        val chooser = shadowOf(profile).nextStartedActivity
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://carcraftmag.example/issues/100", shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun downloadOfTheFreeIssueReportsItsFailureOnTheProfile() {
        signIn(42)
        val profile = profile(102)
        // Issue 102 is free, shown by the free purchase label on the buy button.
        settle { profile.shown(R.id.buy_button) && profile.text(R.id.buy_button) == app.getString(R.string.free_purchase_button) }
        profile.findViewById<View>(R.id.buy_button).performClick()
        // The failure is posted on the default EventBus by hand as a NetworkError, and the profile
        // answers with the generic error toast.
        EventBus.getDefault().post(DownloadErrorEvent(10, 102, CalnovoErrorType.NetworkError("offline")))
        settle { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.unexpected_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun thankYouPageShowsTheOrder() {
        // Built directly; the page reads the publication name, issue name and price from this
        // order.
        val order = OrderResultView(true, 10, 101, 101, "Car Craft", "Car Craft February", "covers/101.jpg", 1, 5.99, "GBP")
        val page = Robolectric.buildActivity(ThankYouActivity::class.java,
            Intent(app, ThankYouActivity::class.java).putExtra("EXTRA_ORDER_RESULT_VIEW", order)).setup().get()
        assertEquals("Car Craft", page.findViewById<TextView>(R.id.tv_publication_name).text)
        assertEquals("Car Craft February", page.findViewById<TextView>(R.id.tv_order_contains_content).text)
        assertTrue(page.findViewById<TextView>(R.id.tv_total_price).text.contains("5.99"))
    }

    @Test
    @Config(shadows = [GooglePlayOn::class, PricedPlayStore::class], instrumentedPackages = [CONFIGURATION, "app.repository.iap"])
    fun withGooglePlaySeveralSubscriptionsOfferTheCheapestStorePrice() {
        signIn(44)
        // Takes the first price of each subscription of publication 14 from the backend data and
        // edits it in place.
        val prices = backend.data().getAsJsonObject("app").getAsJsonArray("publications").map { it.asJsonObject }.single { it["id"].asInt == 14 }
            .getAsJsonArray("subscriptions").map { it.asJsonObject.getAsJsonArray("prices")[0].asJsonObject }
        // Gives those prices SKUs speedway.0, speedway.1 and so on, in list order.
        prices.forEachIndexed { i, price -> price.addProperty("sku", "speedway.$i") }
        try {
            val profile = profile(500, 14)
            settle { profile.text(R.id.subscribe_price).isNotEmpty() || snackbar(profile) != null }
            // With store prices 19.99 and 34.99 the label is the from string with the lower price,
            // 19.99, formatted in GBP.
            assertEquals(app.getString(R.string.multisubscription_option_from, "GBP".formatPrice(19.99)), profile.text(R.id.subscribe_price))
            assertNull(snackbar(profile))
        } finally {
            // Sets each sku back to JSON null even when an assertion fails, so later tests see the
            // data without these SKUs.
            prices.forEach { it.add("sku", com.google.gson.JsonNull.INSTANCE) }
        }
    }
}

/** A Play store that knows the two subscriptions' prices and answers later, on a thread of its own. */
@Implements(value = GoogleIapRepository::class, isInAndroidSdk = false)
class PricedPlayStore {
    /**
     * speedway.0 costs 19.99 and any other SKU 34.99; the 100 ms delay makes the price arrive
     * later, on an RxJava scheduler thread, rather than at once.
     */
    @Implementation
    fun requestGoogleSubscriptionPrice(sku: String?): Observable<SkuInfo> =
        Observable.just(SkuInfo(if (sku == "speedway.0") 19.99 else 34.99, "GBP", "", "Speedway Monthly")).delay(100, TimeUnit.MILLISECONDS)
}
