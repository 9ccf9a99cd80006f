package com.calnovo.baseapplication.common.presentation.issue

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.cydenex.CountryCurrencyInteractorImpl
import app.cydenex.CydenexPurchaseInteractor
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
import com.calnovo.baseapplication.common.presentation.issue.view.activity.BundleThankYouActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.MagazineProfileActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.PurchaseConfirmationActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.ThankYouActivity
import com.calnovo.baseapplication.common.presentation.issue.view.custom.FreePurchaseDialogFragment
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.ten.carcraftmag.R
import issue.model.BundleResult
import issue.model.IssueView
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInBackend

/** The purchase screens and the bundle thank-you page, on the stand-in back end (the profile's tests are in IssueProfileTest). */
@RunWith(RobolectricTestRunner::class)
class PurchaseScreensTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** The splash stores the newsstand of the device's country before any screen opens. */
    @org.junit.Before
    fun storeNewsstandInfo() {
        CydenexDatabaseRepository(CydenexDatabaseHelper(app)).insertCydenex(
            RetrofitAdapter.create(app, R.string.newsstand_api_url,
                NewsstandsApiRepository::class.java)
                .getCydenexInfo("GB").toBlocking().first())
    }

    private fun signIn(userId: Long) =
        app.getSharedPreferences("user_manager", 0).edit().putLong(UserManagerRepositoryImpl.USER_ID, userId).commit()

    private fun issueDetail(issueId: Int, publicationId: Int) = NewsstandsConverter.transform(
        CydenexPurchaseInteractor(RetrofitAdapter.create(app, R.string.commerce_api_url, CommerceApiRepository::class.java),
            CydenexDatabaseRepository(CydenexDatabaseHelper(app)),
            RetrofitAdapter.create(app, R.string.newsstand_api_url, NewsstandsApiRepository::class.java),
            CydenexDatabaseRepository(CydenexDatabaseHelper(app)),
            RetrofitAdapter.create(app, R.string.entitlement_api_url, EntitlementApiRepository::class.java),
            UserManagerRepositoryImpl(app), ConfigurationRepositoryImpl(app), ProjectConfigurationRepositoryImpl(app),
            RetrofitAdapter.create(app, R.string.catalog_api_url, CatalogApiRepository::class.java),
            CountryCurrencyInteractorImpl(), 3).getIssueOrPublication(issueId, publicationId, "GB", true).toBlocking().first(),
        issueId)

    /** Lets the back-end calls on the io threads finish and their results reach the main thread. */
    private fun settle(until: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun bundleThankYouPageWelcomesTheReader() {
        val intent = Intent(app, BundleThankYouActivity::class.java)
            .putExtra("EXTRA_ORDER_BUNDLE_RESULT", BundleResult(7, "Paid subscription", "GBP", 9.99))
        val page = Robolectric.buildActivity(BundleThankYouActivity::class.java, intent).setup().get()
        assertEquals(app.getString(R.string.yeah, app.getString(R.string.app_name)),
            page.findViewById<TextView>(R.id.tv_welcome_message).text)
    }

    @Test
    fun buyingAnIssueWithTheCardGrantsItAndThanksTheReader() {
        signIn(42)
        val intent = Intent(app, PurchaseConfirmationActivity::class.java)
            .putExtra("EXTRA_ISSUE_DETAIL", issueDetail(101, 10)).putExtra("EXTRA_SINGLE_PURCHASE", true)
        val screen = Robolectric.buildActivity(PurchaseConfirmationActivity::class.java, intent).setup().get()
        settle { screen.findViewById<TextView>(R.id.purchase_payment_profile).text.isNotEmpty() }
        screen.findViewById<TextView>(R.id.confirm_purchase_button).performClick()
        settle { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(ThankYouActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(backend.requests().any { it.startsWith("POST /commerce/orders") })
        assertTrue(backend.requests().any { it.contains("/entitlement") })
    }

    @Test
    fun freeIssueIsAddedFromItsDialog() {
        signIn(42)
        val host = Robolectric.buildActivity(MagazineProfileActivity::class.java,
            Intent(app, MagazineProfileActivity::class.java).putExtra("EXTRA_PUBLICATION_IDENTIFIER", 10)).setup().get()
        FreePurchaseDialogFragment.newInstance(issueDetail(100, 10)).show(host.supportFragmentManager, FreePurchaseDialogFragment.TAG)
        settle { host.supportFragmentManager.findFragmentByTag(FreePurchaseDialogFragment.TAG) != null }
        val dialog = host.supportFragmentManager.findFragmentByTag(FreePurchaseDialogFragment.TAG) as FreePurchaseDialogFragment
        dialog.dialog!!.findViewById<TextView>(R.id.btn_positive).performClick()
        settle { shadowOf(host).peekNextStartedActivity() != null }
        assertEquals(ThankYouActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    @Test
    fun googlePlayPurchaseStaysUnpaidWithoutPlayBilling() {
        signIn(42)
        val intent = Intent(app, MagazineProfileActivity::class.java)
            .putExtra("EXTRA_ISSUE_VIEW", IssueView(101, 10, "Car Craft February", "covers/101.jpg", "Car Craft"))
        val profile = Robolectric.buildActivity(MagazineProfileActivity::class.java, intent).setup().get()
        profile.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE).build(), null)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(backend.requests().any { it.contains("/commerce/orders/google") })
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
