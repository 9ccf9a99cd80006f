/*
 * Runs the purchase screens under Robolectric against the `backend` that OnTheStandIn provides,
 * and checks both what the screens show and what reaches that backend. Before each test the
 * @Before method stores a newsstand row. A test then usually signs a user in with signIn, builds
 * the screen model with issueDetail, and opens a screen through profile, confirmation or a plain
 * activity controller. The interactors fetch on io threads, so every wait for their results goes
 * through settle, which pumps the main looper until a condition holds. Results are then read from
 * views, from started intents, from backend.requests() or from the backend's data through
 * recorded(). PaidPlayStore is a Robolectric shadow of GoogleIapRepository that only the
 * paid-restore test installs.
 */
package com.calnovo.baseapplication.common.presentation.issue

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.test.core.app.ApplicationProvider
import app.cydenex.CountryCurrencyInteractorImpl
import app.cydenex.CydenexPurchaseInteractor
import app.cydenex.SdkLibraryGateway
import app.sdk.CalnovoSdkRepository
import app.data.database.CydenexDatabaseHelper
import app.data.database.CydenexDatabaseRepository
import app.library.api.CatalogApiRepository
import app.library.api.CommerceApiRepository
import app.library.api.EntitlementApiRepository
import com.calnovo.baseapplication.common.data.configuration.ConfigurationRepositoryImpl
import com.calnovo.baseapplication.common.data.configuration.ProjectConfigurationRepositoryImpl
import com.calnovo.baseapplication.common.data.preferences.UserManagerRepositoryImpl
import com.calnovo.baseapplication.common.data.webservice.configuration.RetrofitAdapter
import com.calnovo.baseapplication.common.domain.repository.api.NewsstandsApiRepository
import com.calnovo.baseapplication.common.presentation.common.model.mapping.NewsstandsConverter
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.AuthenticationActivity
import com.calnovo.baseapplication.common.presentation.home.view.activity.HomeActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.calnovo.baseapplication.common.presentation.issue.view.activity.BundleThankYouActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.MagazineProfileActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.PurchaseConfirmationActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.ThankYouActivity
import com.calnovo.baseapplication.common.presentation.issue.view.custom.CouponCodeDialogFragment
import com.calnovo.baseapplication.common.presentation.issue.view.custom.FreePurchaseDialogFragment
import com.calnovo.baseapplication.common.presentation.issue.view.custom.IssueCoverDialogFragment
import com.calnovo.baseapplication.common.presentation.issue.view.custom.SubscriptionOptionsDialog
import androidx.recyclerview.widget.RecyclerView
import com.calnovo.baseapplication.common.presentation.settings.view.activity.RestorePurchaseActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import app.data.billing.PurchaseDto
import app.repository.iap.GoogleIapRepository
import rx.Observable
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import app.issue.subscription.PurchaseModeResolver.PurchaseMode
import app.ui.helpers.formatPrice
import org.robolectric.shadows.ShadowDialog
import com.ten.carcraftmag.CONFIGURATION
import com.ten.carcraftmag.GooglePlayOn
import com.ten.carcraftmag.R
import issue.model.BundleResult
import issue.model.IssueView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import standin.OnTheStandIn

/** The purchase screens and the bundle thank-you page, on the stand-in back end (the profile's tests are in IssueProfileTest). */
@RunWith(RobolectricTestRunner::class)
class PurchaseScreensTest : OnTheStandIn() {

    /**
     * The application context that the preferences, the database helpers and every Retrofit
     * adapter below are built from.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** The splash stores the newsstand of the device's country before any screen opens. */
    @org.junit.Before
    fun storeNewsstandInfo() {
        // Fetches the newsstand info for "GB" synchronously with toBlocking().first() and inserts
        // it, so the screens and issueDetail find a stored newsstand; one test later reads its
        // cydenexId back to build a request path.
        CydenexDatabaseRepository(CydenexDatabaseHelper(app)).insertCydenex(
            RetrofitAdapter.create(app, R.string.newsstand_api_url,
                NewsstandsApiRepository::class.java)
                .getCydenexInfo("GB").toBlocking().first())
    }

    /**
     * Signs the user in on two sides: the app's preferences and the SDK gateway, so app screens
     * and SDK calls see the same user id.
     */
    private fun signIn(userId: Long) {
        // commit() writes synchronously, so the id is stored before any screen built afterwards
        // reads it.
        app.getSharedPreferences("user_manager", 0).edit().putLong(UserManagerRepositoryImpl.USER_ID, userId).commit()
        SdkLibraryGateway(CalnovoSdkRepository()).signIn(userId)
    }

    /**
     * Wires the purchase interactor by hand from the same repositories the app uses, asks for the
     * issue or its publication in "GB", blocks on the first emission and converts it to the screen
     * model; pass single = false to get the subscription prices that the subscription and bundle
     * tests read.
     */
    private fun issueDetail(issueId: Int, publicationId: Int, single: Boolean = true) = NewsstandsConverter.transform(
        CydenexPurchaseInteractor(RetrofitAdapter.create(app, R.string.commerce_api_url, CommerceApiRepository::class.java),
            CydenexDatabaseRepository(CydenexDatabaseHelper(app)),
            RetrofitAdapter.create(app, R.string.newsstand_api_url, NewsstandsApiRepository::class.java),
            CydenexDatabaseRepository(CydenexDatabaseHelper(app)),
            RetrofitAdapter.create(app, R.string.entitlement_api_url, EntitlementApiRepository::class.java),
            UserManagerRepositoryImpl(app), ConfigurationRepositoryImpl(app), ProjectConfigurationRepositoryImpl(app),
            RetrofitAdapter.create(app, R.string.catalog_api_url, CatalogApiRepository::class.java),
            CountryCurrencyInteractorImpl(), 3).getIssueOrPublication(issueId, publicationId, "GB", single).toBlocking().first(),
        issueId)

    /**
     * Opens the profile with setup() (create, start, resume) from an IssueView that carries only
     * the issue and publication ids, with its other three fields null.
     */
    private fun profile(issueId: Int, publicationId: Int) = Robolectric.buildActivity(MagazineProfileActivity::class.java,
        Intent(app, MagazineProfileActivity::class.java).putExtra("EXTRA_ISSUE_VIEW", IssueView(issueId, publicationId, null, null, null))).setup().get()

    /** Lets the back-end calls on the io threads finish and their results reach the main thread. */
    private fun settle(until: () -> Boolean) {
        // At most 200 rounds of 50 ms sleep, about 10 s, after which settle returns without
        // failing and the caller's own assertion reports the outcome; a condition that never holds
        // therefore always costs the full time.
        repeat(200) {
            // Idling runs the main-thread callbacks already posted by the io threads before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            // The sleep gives the background threads time to finish, which idling alone would not.
            Thread.sleep(50)
        }
    }

    @Test
    fun bundleThankYouPageWelcomesTheReader() {
        // The page reads its BundleResult from this extra; only the welcome text is checked, which
        // is the yeah string formatted with the app name.
        val intent = Intent(app, BundleThankYouActivity::class.java)
            .putExtra("EXTRA_ORDER_BUNDLE_RESULT", BundleResult(7, "Paid subscription", "GBP", 9.99))
        val page = Robolectric.buildActivity(BundleThankYouActivity::class.java, intent).setup().get()
        assertEquals(app.getString(R.string.yeah, app.getString(R.string.app_name)),
            page.findViewById<TextView>(R.id.tv_welcome_message).text)
    }

    /** Buys the issue with the reader's card on its summary; the thank-you page the summary starts. */
    private fun buyByCard(issueId: Int, publicationId: Int): Intent {
        // EXTRA_SINGLE_PURCHASE true makes the summary a one-issue purchase rather than a
        // subscription.
        val intent = Intent(app, PurchaseConfirmationActivity::class.java)
            .putExtra("EXTRA_ISSUE_DETAIL", issueDetail(issueId, publicationId)).putExtra("EXTRA_SINGLE_PURCHASE", true)
        val screen = Robolectric.buildActivity(PurchaseConfirmationActivity::class.java, intent).setup().get()
        // The confirm click waits until the payment profile is shown, that is, until the reader's
        // card has loaded.
        settle { screen.findViewById<TextView>(R.id.purchase_payment_profile).text.isNotEmpty() }
        screen.findViewById<TextView>(R.id.confirm_purchase_button).performClick()
        // peekNextStartedActivity leaves the intent queued, so the nextStartedActivity below still
        // returns it, and returning it also takes it off the queue.
        settle { shadowOf(screen).peekNextStartedActivity() != null }
        return shadowOf(screen).nextStartedActivity
    }

    @Test
    fun anIssueBoughtByCardShowsInTheLibraryWithoutAPull() {
        // Signs in through the real form rather than signIn, so the library is filled the way the
        // app fills it.
        val form = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        form.findViewById<TextView>(R.id.email).text = "reader@mail.example"
        form.findViewById<TextView>(R.id.password).text = "correct-horse"
        form.findViewById<View>(R.id.submit).performClick()
        // The form finishing is taken as the sign-in having completed.
        settle { form.isFinishing }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Selecting the read item switches the home screen to the library tab.
        home.get().findViewById<BottomNavigationView>(R.id.bottom_bar).selectedItemId = R.id.menu_read
        val list = home.get().findViewById<RecyclerView>(R.id.my_library_rv)
        // Reads the titles from the row views currently laid out, not from the adapter, so only
        // what is on screen counts.
        val titles = { (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.my_library_issue_title).text.toString() } }
        settle { titles().isNotEmpty() }
        // Baseline: the issue about to be bought is not in the library yet.
        assertFalse("Roadster Yearbook 2026" in titles())
        // Home is paused and stopped while the purchase runs, as it would be behind the summary;
        // only restarting it may bring the new issue in, with no pull-to-refresh.
        home.pause().stop()
        buyByCard(300, 12)
        home.start().resume()
        settle { "Roadster Yearbook 2026" in titles() }
        assertTrue(titles().toString(), "Roadster Yearbook 2026" in titles())
    }

    @Test
    fun buyingAnIssueWithTheCardGrantsItAndThanksTheReader() {
        signIn(42)
        val thanks = buyByCard(101, 10)
        assertEquals(ThankYouActivity::class.java.name, thanks.component!!.className)
        // Paying by card must both post a commerce order and call the entitlement service.
        assertTrue(backend.requests().any { it.startsWith("POST /commerce/orders") })
        assertTrue(backend.requests().any { it.contains("/entitlement") })
        // the thank-you page tracks the amount at the currency's exchange rate
        Robolectric.buildActivity(ThankYouActivity::class.java, thanks).setup()
        // The rate fetch is awaited in the backend's request log, since it runs in the background
        // after the page opens.
        settle { backend.requests().any { it.startsWith("GET /commerce/exchange-rates/GBP") } }
        assertTrue(backend.requests().any { it.startsWith("GET /commerce/exchange-rates/GBP") })
    }

    @Test
    fun freeIssueIsAddedFromItsDialog() {
        signIn(42)
        // The host profile is opened from a publication id only; it merely hosts the dialog.
        val host = Robolectric.buildActivity(MagazineProfileActivity::class.java,
            Intent(app, MagazineProfileActivity::class.java).putExtra("EXTRA_PUBLICATION_IDENTIFIER", 10)).setup().get()
        // DialogFragment.show commits the transaction asynchronously, hence the settle before the
        // fragment is looked up by tag.
        FreePurchaseDialogFragment.newInstance(issueDetail(102, 10)).show(host.supportFragmentManager, FreePurchaseDialogFragment.TAG)
        settle { host.supportFragmentManager.findFragmentByTag(FreePurchaseDialogFragment.TAG) != null }
        val dialog = host.supportFragmentManager.findFragmentByTag(FreePurchaseDialogFragment.TAG) as FreePurchaseDialogFragment
        // The positive button adds the free issue, which must lead the host to start the thank-you
        // page.
        dialog.dialog!!.findViewById<TextView>(R.id.btn_positive).performClick()
        settle { shadowOf(host).peekNextStartedActivity() != null }
        assertEquals(ThankYouActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    @Test
    fun aFreeIssueThatFailsToLoadIsLoadedAgainOnRetryAndClosingTheDialogWhilstAddingEndsTheAdding() {
        signIn(42)
        val host = Robolectric.buildActivity(MagazineProfileActivity::class.java,
            Intent(app, MagazineProfileActivity::class.java).putExtra("EXTRA_PUBLICATION_IDENTIFIER", 10)).setup().get()
        // The detail is built before the refusal is set up, so building it still succeeds.
        val free = issueDetail(102, 10)
        // The stored newsstand's id is part of the path that the refusal must match.
        val cydenex = CydenexDatabaseRepository(CydenexDatabaseHelper(app)).getCydenex().toBlocking().first().cydenexId
        // Makes the dialog's first load of issue 102 fail; the load made by the retry is expected
        // to succeed.
        backend.refuse("GET /newsstand/cydenex/$cydenex/issues/102", 1)
        FreePurchaseDialogFragment.newInstance(free).show(host.supportFragmentManager, FreePurchaseDialogFragment.TAG)
        // The snackbar's action view is looked up on the host and is null until the failure
        // snackbar shows.
        val retry = { host.findViewById<TextView>(com.google.android.material.R.id.snackbar_action) }
        settle { retry() != null }
        retry()!!.performClick()
        val dialog = (host.supportFragmentManager.findFragmentByTag(FreePurchaseDialogFragment.TAG) as FreePurchaseDialogFragment).dialog!!
        // The message fills only once the retried load has succeeded.
        settle { dialog.findViewById<TextView>(R.id.tv_message).text.isNotEmpty() }
        assertEquals(app.getString(R.string.title_free_purchase_information, free.issueName),
            dialog.findViewById<TextView>(R.id.tv_message).text.toString())

        // Adding starts and the dialog is cancelled at once; the adding must end without reaching
        // the thank-you page.
        dialog.findViewById<TextView>(R.id.btn_positive).performClick()
        dialog.cancel()
        // If nothing is ever started, this settle runs all 200 rounds (about 10 s) before the
        // assertion below checks that no activity was started.
        settle { shadowOf(host).peekNextStartedActivity() != null }
        assertEquals(null, shadowOf(host).peekNextStartedActivity())
    }

    @Test
    fun aCouponAppliedJustBeforeTheAppGoesToTheBackgroundLeavesItRunning() {
        signIn(42)
        val controller = Robolectric.buildActivity(PurchaseConfirmationActivity::class.java, Intent(app, PurchaseConfirmationActivity::class.java)
            .putExtra("EXTRA_ISSUE_DETAIL", issueDetail(101, 10, false)).putExtra("EXTRA_SINGLE_PURCHASE", false)).setup()
        val screen = controller.get()
        settle { screen.findViewById<TextView>(R.id.purchase_payment_profile).text.isNotEmpty() }
        screen.findViewById<TextView>(R.id.add_coupon_button).performClick()
        // Lets the coupon dialog's fragment transaction commit so the fragment can be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle()
        // requireView throws if the dialog has no view yet, so the idle above must come first.
        val coupon = (screen.supportFragmentManager.findFragmentByTag(CouponCodeDialogFragment.TAG) as CouponCodeDialogFragment).requireView()
        coupon.findViewById<TextView>(R.id.coupon_edit_input).text = "SPRING"
        coupon.findViewById<View>(R.id.apply_coupon).performClick()
        // The coupon line fills once the coupon has been applied.
        settle { screen.findViewById<TextView>(R.id.purchase_coupon).text.isNotEmpty() }
        controller.pause().stop()
        // Moves the main looper's clock on by one second while the screen is stopped, so
        // main-thread work delayed by up to a second runs in the background.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        controller.start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        // Only the dialog's absence is asserted; reaching this line also shows that stopping and
        // resuming threw nothing.
        assertEquals(null, screen.supportFragmentManager.findFragmentByTag(CouponCodeDialogFragment.TAG))
    }

    @Test
    @Config(shadows = [GooglePlayOn::class], instrumentedPackages = [CONFIGURATION])
    fun aClosedProfileEndsItsPlayBillingConnection() {
        // the listeners that Play Billing's purchase-update receivers call back
        val called = {
            shadowOf(app).registeredReceivers.filter { it.intentFilter.hasAction("com.android.vending.billing.PURCHASES_UPDATED") }.map { receiver ->
                receiver.broadcastReceiver.javaClass.declaredFields.single { PurchasesUpdatedListener::class.java.isAssignableFrom(it.type) }
                    .apply { isAccessible = true }.get(receiver.broadcastReceiver)
            }
        }
        // The lambda above finds, by reflection, the PurchasesUpdatedListener field of each
        // receiver registered for Play's purchases-updated action and returns the values; single()
        // throws if a receiver has no such field or more than one.
        val controller = Robolectric.buildActivity(MagazineProfileActivity::class.java,
            Intent(app, MagazineProfileActivity::class.java).putExtra("EXTRA_ISSUE_VIEW", IssueView(101, 10, null, null, null))).setup()
        // The open profile is itself such a listener, so its billing connection is registered.
        assertTrue(called().contains(controller.get()))
        controller.pause().stop().destroy()
        // After destroy, no registered purchases-updated receiver may still hold the profile.
        assertFalse(called().contains(controller.get()))
    }

    @Test
    fun googlePlayPurchaseStaysUnpaidWithoutPlayBilling() {
        signIn(42)
        val profile = profile(101, 10)
        // A BILLING_UNAVAILABLE result with a null purchase list is fed straight into the
        // profile's listener.
        profile.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE).build(), null)
        shadowOf(Looper.getMainLooper()).idle()
        // Without a paid purchase nothing may be posted to the Google order endpoint.
        assertFalse(backend.requests().any { it.contains("/commerce/orders/google") })
    }

    /**
     * setClass keeps the given intent's extras, so a test can pass an intent that another screen
     * started.
     */
    private fun confirmation(extras: Intent) = Robolectric.buildActivity(PurchaseConfirmationActivity::class.java,
        extras.setClass(app, PurchaseConfirmationActivity::class.java)).setup().get()

    /**
     * True if any record in the named array of the backend's "app" data passes the test, and false
     * on an empty array; it reads under the data object's monitor, the same lock the library tests
     * take when they rewrite entitlements.
     */
    private fun recorded(name: String, test: (com.google.gson.JsonObject) -> Boolean) =
        synchronized(backend.data()) { backend.data().getAsJsonObject("app").getAsJsonArray(name).any { test(it.asJsonObject) } }

    @Test
    fun signedOutTheSummaryAsksForSignInAndComesBackToThePayment() {
        // No user is signed in, so during setup the summary starts sign-in for a result.
        val screen = confirmation(Intent().putExtra("EXTRA_ISSUE_DETAIL", issueDetail(101, 10)))
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(AuthenticationActivity::class.java.name, request.intent.component!!.className)
        // The user is signed in before the result arrives, as if the sign-in screen had done it.
        signIn(42)
        // Delivers RESULT_OK with the request's own intent, so the summary matches it to its
        // request and goes on to the payment.
        shadowOf(screen).receiveResult(request.intent, android.app.Activity.RESULT_OK, null)
        settle { screen.findViewById<TextView>(R.id.purchase_payment_profile).text.isNotEmpty() }
        assertTrue(screen.findViewById<TextView>(R.id.purchase_payment_profile).text.endsWith("1111"))
    }

    @Test
    fun anIssueWhosePriceCarriesACouponIsShownAtTheFullPriceSinceItsOrderSendsNoCoupon() {
        // Edits issue 101's first price in the backend's live data, so the detail built next
        // carries the coupon.
        val price = backend.data().getAsJsonObject("app").getAsJsonArray("issues").map { it.asJsonObject }
            .single { it["id"].asInt == 101 }.getAsJsonArray("prices")[0].asJsonObject
        // A coupon with amountOne 0.25 and an after-coupon price of 4.49, against the full 5.99.
        price.add("coupon", com.google.gson.JsonParser.parseString(
            """{"id": 2, "name": "Spring sale", "amountOne": 0.25, "type": 2, "campaignCode": "SPRING", "campaignShortCode": "SPRING"}"""))
        price.addProperty("taxInclusiveDisplayPriceAfterCoupon", 4.49)
        // The finally block removes the coupon and sets the after-coupon price back to 5.99 even
        // when the assertion fails, so later reads of issue 101 in this class see no coupon.
        try {
            val screen = confirmation(Intent().putExtra("EXTRA_ISSUE_DETAIL", issueDetail(101, 10)))
            // The summary must show 5.99, the full price, and not 4.49.
            assertEquals("GBP".formatPrice(5.99), screen.findViewById<TextView>(R.id.purchase_price).text.toString())
        } finally {
            price.remove("coupon")
            price.addProperty("taxInclusiveDisplayPriceAfterCoupon", 5.99)
        }
    }

    @Test
    fun subscribingAppliesAndRemovesACouponAndRecordsTheSubscription() {
        signIn(42)
        val screen = confirmation(Intent().putExtra("EXTRA_ISSUE_DETAIL", issueDetail(101, 10, false)).putExtra("EXTRA_SINGLE_PURCHASE", false))
        val price = screen.findViewById<TextView>(R.id.purchase_price)
        // the price is shown at once and again once the payment profile's country is known
        var repriced = false
        // doAfterTextChanged fires only on later changes, and setup has already drawn the first
        // price, so the flag turns true on the reprice the comment above describes.
        price.doAfterTextChanged { repriced = true }
        settle { repriced }
        // Submits the code straight to the screen's callback, without going through the coupon
        // dialog.
        screen.onCouponCodeSubmitted("SPRING")
        settle { screen.findViewById<TextView>(R.id.purchase_coupon).text.isNotEmpty() }
        // 35.99 × 0.75 = 26.9925 before formatPrice formats it.
        assertEquals("GBP".formatPrice(35.99 * 0.75), price.text.toString())
        screen.findViewById<TextView>(R.id.remove_coupon_button).performClick()
        // Removing the coupon must bring back the full 35.99.
        settle { price.text.toString() == "GBP".formatPrice(35.99) }
        assertEquals("GBP".formatPrice(35.99), price.text.toString())
        screen.findViewById<TextView>(R.id.confirm_purchase_button).performClick()
        settle { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(ThankYouActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // The subscription recorded for user 42 must be product 1500, with the coupon already
        // removed.
        assertTrue(recorded("subscriptions") { it["userId"].asLong == 42L && it["productId"].asInt == 1500 })
    }

    @Test
    fun bundleFreeTrialGrantsAccessAndOpensTheBundleThankYou() {
        signIn(42)
        // The bundle detail is the first price of subscription 1 of publication 11, read from a
        // non-single detail of issue 200.
        val bundle = issueDetail(200, 11, false).getSubscription(1).prices[0]
        val screen = confirmation(Intent().putExtra("EXTRA_AYCR_BUNDLE", true).putExtra("EXTRA_BUNDLE_DETAIL", bundle)
            .putExtra("EXTRA_AYCR_FREE_TRIAL", true))
        settle { screen.findViewById<TextView>(R.id.purchase_payment_profile).text.isNotEmpty() }
        screen.findViewById<TextView>(R.id.confirm_purchase_button).performClick()
        settle { shadowOf(screen).peekNextStartedActivity() != null }
        val thanks = shadowOf(screen).nextStartedActivity
        assertEquals(BundleThankYouActivity::class.java.name, thanks.component!!.className)
        // The free trial's order must be for product 1600 with a total of 0.0; the safe calls make
        // a record without a request simply not match.
        assertTrue(recorded("orders") { it["request"]?.asJsonObject?.get("productId")?.asInt == 1600 && it["total"].asDouble == 0.0 })
        // Access must be validated as ACTIVE for user 42.
        assertTrue(recorded("accessValidations") { it["userId"].asLong == 42L && it["status"].asString == "ACTIVE" })
    }

    @Test
    fun playSubscriptionIsUnpaidUntilATestFeedsAPaidPurchase() {
        signIn(42)
        val profile = profile(101, 10)
        // buy_price may not exist yet, hence the safe calls; the wait ends once the profile shows
        // a price.
        settle { profile.findViewById<TextView>(R.id.buy_price)?.text?.isNotEmpty() == true }
        // Choosing the Play option with no billing available must show the error dialog and post
        // nothing.
        profile.onGoogleIapSubscriptionOptionSelected(1500, PurchaseMode.SUBSCRIPTION_PURCHASE, "carcraft.subscription.12")
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(app.getString(R.string.error_google_iap_description),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        assertFalse(backend.requests().any { it.contains("/commerce/orders/google") })
        // only a test pays: a purchase as Play would hand it over
        val paid = Purchase("""{"orderId":"GPA.1","packageName":"com.ten.carcraftmag","productId":"carcraft.subscription.12",
            "purchaseTime":1767312000000,"purchaseState":0,"purchaseToken":"paid-token"}""", "signature")
        // Feeds an OK result carrying the paid purchase into the profile's listener, as Play would
        // after a payment.
        profile.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), mutableListOf(paid))
        // An order matches when its request carries the paid purchase's token.
        val posted = { order: com.google.gson.JsonObject -> order["request"]?.asJsonObject?.get("purchaseToken")?.asString == "paid-token" }
        settle { recorded("orders", posted) }
        // The posted order must map the Play product to product 1500 and carry the status
        // "posted".
        assertTrue(recorded("orders") { posted(it) && it["request"].asJsonObject["productId"].asInt == 1500 && it["status"].asString == "posted" })
    }

    private fun subscribe(profile: MagazineProfileActivity) {
        // isShown is true only if the button and all its ancestors are visible, so the wait covers
        // the profile's loading too.
        settle { profile.findViewById<View>(R.id.subscribe_button).isShown }
        profile.findViewById<View>(R.id.subscribe_button).performClick()
    }

    @Test
    fun subscribingFromAnOlderIssueWarnsFirstAndThenOpensTheSummary() {
        signIn(44)
        // Issue 100 is an older issue of publication 10, so subscribing from it must warn first.
        val profile = profile(100, 10)
        subscribe(profile)
        settle { profile.supportFragmentManager.findFragmentByTag(IssueCoverDialogFragment.TAG) != null }
        val warning = (profile.supportFragmentManager.findFragmentByTag(IssueCoverDialogFragment.TAG) as IssueCoverDialogFragment).dialog!!
        assertEquals(app.getString(R.string.subscriptions_warning_not_latest_issue, "Car Craft"),
            warning.findViewById<TextView>(R.id.tv_message).text.toString())
        // While the warning shows, nothing may have been started.
        assertEquals(null, shadowOf(profile).peekNextStartedActivity())
        warning.findViewById<View>(R.id.btn_positive).performClick()
        settle { shadowOf(profile).peekNextStartedActivity() != null }
        assertEquals(PurchaseConfirmationActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
    }

    @Test
    fun subscribingOffersThePublicationsOptionsAndTheChosenOneReachesTheSummary() {
        signIn(44)
        val profile = profile(500, 14)
        subscribe(profile)
        // Waits for the fragment's view and not just the fragment, since requireView throws before
        // the view exists.
        settle { profile.supportFragmentManager.findFragmentByTag(SubscriptionOptionsDialog.TAG)?.view != null }
        val options = profile.supportFragmentManager.findFragmentByTag(SubscriptionOptionsDialog.TAG)!!.requireView()
            .findViewById<RecyclerView>(R.id.rv_subscription_options)
        // Publication 14 must offer two options.
        settle { options.childCount == 2 }
        options.getChildAt(1).performClick()
        // Moves the clock on by the dialog's selector delay, so the delayed handling of the chosen
        // option runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(SubscriptionOptionsDialog.SELECTOR_DELAY))
        settle { shadowOf(profile).peekNextStartedActivity() != null }
        // The summary is built from the intent the profile started, so it shows what the chosen
        // option sent.
        val summary = confirmation(shadowOf(profile).nextStartedActivity)
        // The second option is a 12-issue subscription priced at 34.99.
        assertEquals(String.format(app.getString(R.string.subscribe_description), 12),
            summary.findViewById<TextView>(R.id.purchase_subtitle).text.toString())
        assertEquals("GBP".formatPrice(34.99), summary.findViewById<TextView>(R.id.purchase_price).text.toString())
    }

    @Test
    fun subscribingToAFreePublicationOrdersItWithoutPayment() {
        signIn(44)
        // Publication 13 is free: subscribing must go straight to the thank-you page with no
        // summary.
        val profile = profile(400, 13)
        subscribe(profile)
        settle { shadowOf(profile).peekNextStartedActivity() != null }
        assertEquals(ThankYouActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        // The order must be for product 1700 with a total of 0.0, and issue 400 must be entitled
        // to user 44.
        assertTrue(recorded("orders") { it["request"].asJsonObject["productId"].asInt == 1700 && it["total"].asDouble == 0.0 })
        assertTrue(recorded("entitlements") { it["userId"].asLong == 44L && it["issueId"].asInt == 400 })
    }

    @Test
    fun restoringWithoutPlayBillingSaysSoAndPostsNothing() {
        signIn(42)
        val screen = Robolectric.buildActivity(RestorePurchaseActivity::class.java).setup().get()
        // The status text fills once the restore attempt has finished either way.
        settle { screen.findViewById<TextView>(R.id.restore_status).text.isNotEmpty() }
        assertEquals(app.getString(R.string.restore_purchases_failed), screen.findViewById<TextView>(R.id.restore_status).text.toString())
        // Without Play Billing, nothing may be posted to the restore endpoint.
        assertFalse(backend.requests().any { it.contains("/commerce/orders/google/restore") })
    }

    @Test
    @Config(shadows = [PaidPlayStore::class], instrumentedPackages = ["app.repository.iap"])
    fun restoringPostsThePurchasesOfAStoreATestHasPaid() {
        signIn(42)
        val screen = Robolectric.buildActivity(RestorePurchaseActivity::class.java).setup().get()
        settle { screen.findViewById<TextView>(R.id.restore_status).text.isNotEmpty() }
        // With PaidPlayStore installed the restore must succeed and post the subscription purchase
        // carrying the token "paid-token".
        assertEquals(app.getString(R.string.restore_purchases_done), screen.findViewById<TextView>(R.id.restore_status).text.toString())
        assertTrue(recorded("orders") { it["request"].asJsonObject["purchases"]?.toString()?.contains("paid-token") == true })
    }
}

/** Only a test pays: a Play store that holds one paid subscription of the user's. */
@Implements(value = GoogleIapRepository::class, isInAndroidSdk = false)
class PaidPlayStore {
    /**
     * Replaces GoogleIapRepository.requestPurchasesList: for the subscriptions sku type it returns
     * one purchase with the token "paid-token" that the restore test looks for, and for any other
     * type an empty list.
     */
    @Implementation
    fun requestPurchasesList(skuType: String): Observable<List<PurchaseDto>> = Observable.just(if (skuType != BillingClient.SkuType.SUBS) emptyList()
        else listOf(PurchaseDto("carcraft.subscription.12", "paid-token", "1767312000000", "com.ten.carcraftmag", "GPA.1")))
}
