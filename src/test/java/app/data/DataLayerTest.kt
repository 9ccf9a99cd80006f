/*
 * The data layer and purchase classes are built directly and called against `backend`, blocking on
 * their RxJava Observables with toBlocking().first(). Retrofit APIs come from RetrofitAdapter,
 * which is given a string resource id and an interface. Storage is CydenexDatabaseRepository over
 * a new helper, and the user is UserManagerRepositoryImpl. Before each test, the newsstand info
 * for GB is fetched and stored, because the repositories below read the newsstand data from the
 * database. purchase and signIn share the same database and user instances, so a sign-in is
 * visible to the calls that follow it.
 */
package app.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.cydenex.AccountVerifier
import app.cydenex.AuthenticationInteractorImpl
import app.cydenex.CategoryRepositoryImpl
import app.cydenex.CountryCurrencyInteractorImpl
import app.cydenex.CydenexPurchaseInteractor
import app.cydenex.GoogleInAppPurchaseInteractorImpl
import app.cydenex.IssueCheckoutInteractor
import app.cydenex.IssueListUseCase
import app.cydenex.PaymentProfileCountryMatcher
import app.cydenex.ProductPriceInteractor
import app.cydenex.ThirdPartyLicenceProviderImpl
import app.repository.licence.ThirdPartyLicenseRepository
import cydenex.issues.StoryDetailsRepositoryImpl
import app.data.database.CydenexDatabaseHelper
import app.data.database.CydenexDatabaseRepository
import app.library.api.CatalogApiRepository
import app.library.api.CommerceApiRepository
import app.library.api.EntitlementApiRepository
import app.repository.iap.GoogleIapRepository
import com.calnovo.baseapplication.common.data.configuration.ConfigurationRepositoryImpl
import com.calnovo.baseapplication.common.data.configuration.ProjectConfigurationRepositoryImpl
import com.calnovo.baseapplication.common.data.preferences.UserManagerRepositoryImpl
import com.calnovo.baseapplication.common.data.webservice.configuration.RetrofitAdapter
import com.calnovo.baseapplication.common.data.webservice.configuration.exception.RetrofitException
import com.calnovo.baseapplication.common.domain.repository.api.AuthenticationApiRepository
import com.calnovo.baseapplication.common.domain.repository.api.NewsstandsApiRepository
import com.calnovo.baseapplication.common.presentation.common.model.mapping.NewsstandsConverter
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.google.gson.JsonObject
import com.ten.carcraftmag.R
import kotlinx.coroutines.runBlocking
import network.api.payment.request.OrderRequest
import app.api.entitlement.dto.AccessType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.OnTheStandIn

/** The app's data layer and purchase domain against the stand-in back end. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest : OnTheStandIn() {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val newsstands = api(R.string.newsstand_api_url, NewsstandsApiRepository::class.java)
    private val database = CydenexDatabaseRepository(CydenexDatabaseHelper(app))
    /**
     * Passed twice to PaymentProfileCountryMatcher and shared by purchase and signIn.
     */
    private val user = UserManagerRepositoryImpl(app)

    /**
     * resId is one of the app's *_api_url string resources; each call builds a new adapter for the
     * given interface.
     */
    private fun <T> api(resId: Int, type: Class<T>) = RetrofitAdapter.create(app, resId, type)

    @Before
    fun storeNewsstandInfoOfTheCountry() {
        // first() blocks until the API emits and throws if it completes without a value, which
        // fails every test of the class.
        database.insertCydenex(newsstands.getCydenexInfo("GB").toBlocking().first())
    }

    @Test
    fun newsstandInfoFromTheApiIsStored() {
        val stored = database.getCydenex().toBlocking().first()
        // The stored row must carry the id and currency the API returned for GB.
        assertEquals(7, stored.cydenexId)
        assertEquals("GBP", stored.currencyCode)
    }

    @Test
    fun categoryListShowsItsIssues() {
        // The issues are expected in the order the API lists them, 100 then 101.
        val issues = IssueListUseCase(newsstands, database).execute("1", 1, "", null).toBlocking().first()
        assertEquals(listOf(100, 101), issues.map { it.id })
    }

    @Test
    fun searchShowsTheNewsstandsCategories() {
        val categories = CategoryRepositoryImpl(newsstands, database).getCategories().toBlocking().first()
        assertEquals(listOf("Hot rods", "Classics"), categories.map { it.name })
    }

    @Test
    fun registeredEmailIsRecognised() {
        val verifier = AccountVerifier(newsstands, api(R.string.authentication_api_url, AuthenticationApiRepository::class.java))
        // The verifier checks emails against newsstand 7; one address is expected to be registered
        // and the other not.
        assertTrue(verifier.verifyEmail(7, "reader@mail.example").toBlocking().first().isRegistered)
        assertFalse(verifier.verifyEmail(7, "nobody@mail.example").toBlocking().first().isRegistered)
    }

    @Test
    fun storyOfAnIssueIsShown() {
        val story = StoryDetailsRepositoryImpl(database, newsstands).getStoryDetails(10, 100, 1).toBlocking().first()
        assertEquals("Building a hot rod", story.title)
    }

    @Test
    fun licencesPairEachLibraryWithItsLicence() {
        val licences = ThirdPartyLicenceProviderImpl(ThirdPartyLicenseRepository(app)).getThirdPartyLicences().toBlocking().first()
        assertEquals("Retrofit", licences.first().name)
        // first { } throws if no licence is named ORMLite, which fails the test without a clear
        // message.
        assertEquals("ISC License", licences.first { it.name == "ORMLite" }.licence)
    }

    @Test
    fun productPriceIsInTheNewsstandCurrency() {
        // The price is expected in the currency of the newsstand stored in @Before.
        val price = ProductPriceInteractor(CountryCurrencyInteractorImpl(), database, newsstands, user)
            .getProductPrice(101, "GB", "").toBlocking().first()
        assertEquals("GBP", price.displayCurrency.code)
        assertEquals(5.99, price.taxInclusiveDisplayPrice, 0.001)
    }

    @Test
    fun paymentProfileCountryIsStoredOnce() {
        val matcher = PaymentProfileCountryMatcher(newsstands, user, user)
        matcher.savePaymentProfileMatchedCountry("GB", null).toBlocking().first()
        // The second save, for US, must not overwrite the country stored first.
        matcher.savePaymentProfileMatchedCountry("US", null).toBlocking().first()
        assertEquals("GB", user.getPaymentProfileCountryCode())
    }

    /**
     * Each call builds a new interactor over the same database and user; the database fills two of
     * its parameters.
     */
    private fun purchase() = CydenexPurchaseInteractor(api(R.string.commerce_api_url, CommerceApiRepository::class.java),
        database, newsstands, database, api(R.string.entitlement_api_url, EntitlementApiRepository::class.java), user,
        ConfigurationRepositoryImpl(app), ProjectConfigurationRepositoryImpl(app),
        api(R.string.catalog_api_url, CatalogApiRepository::class.java), CountryCurrencyInteractorImpl(), 3)

    /**
     * Blocks until sign-in finishes; a rejected password surfaces as the exception thrown from
     * first().
     */
    private fun signIn(email: String, password: String) =
        AuthenticationInteractorImpl(api(R.string.authentication_api_url, AuthenticationApiRepository::class.java), database, user,
            (app as CalnovoApplication).applicationComponent.issueManager())
            .getObservable(email, password, null, null, "GB", "en").toBlocking().first()

    @Test
    fun signInChecksThePasswordAndStoresTheUser() {
        // runCatching captures the failure, and the user must stay logged out after it.
        assertTrue(runCatching { signIn("reader@mail.example", "wrong") }.exceptionOrNull() is RetrofitException)
        assertFalse(user.isUserLogged())
        signIn("reader@mail.example", "correct-horse")
        // A successful sign-in stores the server's user id and writes the user row to the
        // database.
        assertEquals(42L, user.getUserId())
        assertEquals("reader@mail.example", database.getUser().toBlocking().first()!!.email)
    }

    @Test
    fun singleIssueOfferShowsItsPrice() {
        val offer = purchase().getIssueOrPublication(101, 10, "GB", true).toBlocking().first()
        // The offer for issue 101 is converted to the view details that the assertions read.
        val details = NewsstandsConverter.transform(offer, 101)
        assertEquals("Car Craft February", details.issueName)
        assertEquals(5.99, details.getSinglePurchasePriceView(1).taxInclusiveDisplayPrice, 0.001)
    }

    @Test
    fun paidOrderGrantsTheIssue() {
        signIn("reader@mail.example", "correct-horse")
        val entitlements = api(R.string.entitlement_api_url, EntitlementApiRepository::class.java)
        // Before the order, the entitlement check must deny the issue.
        assertFalse(entitlements.verification(42, 101).toBlocking().first().isAllow)
        val purchase = purchase()

        // The order total must match the single-issue price, after which the interactor's
        // entitlement check allows the issue.
        val order = purchase.postOrder(OrderRequest(42, 101, 1010)).toBlocking().first()

        assertEquals(5.99, order.total, 0.001)
        assertTrue(purchase.verifyEntitlement(101).toBlocking().first())
        // Confirms that the order was actually posted to the commerce endpoint.
        assertTrue(backend.requests().any { it.startsWith("POST /commerce/orders") })
    }

    @Test
    fun publicationRestrictedToThePaymentCountry() {
        val purchase = purchase()
        // Publication 11 is expected to be restricted for GB, and 10 not.
        assertTrue(purchase.isPublicationForPaymentCountryRestricted(11, "GB").toBlocking().first())
        assertFalse(purchase.isPublicationForPaymentCountryRestricted(10, "GB").toBlocking().first())
    }

    @Test
    fun readerWithAllYouCanReadChecksAnIssueOut() {
        // The subscriber checks out issue 200 under publication 11; verification for user 43 must
        // then show CHECKOUT access, allowed and checked out.
        signIn("subscriber@mail.example", "all-you-can-read")
        val entitlements = api(R.string.entitlement_api_url, EntitlementApiRepository::class.java)
        assertTrue(IssueCheckoutInteractor(entitlements, user).checkout(11, 200).toBlocking().first())
        val status = entitlements.verification(43, 200).toBlocking().first()
        assertEquals(AccessType.CHECKOUT, status.accessType)
        assertTrue(status.isAllow && status.isCheckedOut)
    }

    @Test
    fun restoringPlayPurchasesFailsWithoutPlayBilling() {
        val restore = GoogleInAppPurchaseInteractorImpl(CountryCurrencyInteractorImpl(),
            api(R.string.authentication_api_url, AuthenticationApiRepository::class.java), GoogleIapRepository(app), user,
            api(R.string.commerce_api_url, CommerceApiRepository::class.java))
        // restorePurchases is a suspend function, so it runs in runBlocking; the expected failure
        // is GoogleIapRepository.BillingException.
        val error = runCatching { runBlocking { restore.restorePurchases(42) } }.exceptionOrNull()
        assertTrue(error is GoogleIapRepository.BillingException)
        // The billing failure must come before any restore request reaches the commerce API.
        assertFalse(backend.requests().any { it.contains("/commerce/orders/google/restore") })
    }

    @Test
    fun wrongPasswordIsAnHttpErrorWithTheServersBody() {
        val auth = api(R.string.authentication_api_url, AuthenticationApiRepository::class.java)
        // The rejected change is expected as a RetrofitException of kind HTTP, with the server's
        // error body readable through getErrorBodyAs.
        val error = runCatching { auth.changePassword("reader@mail.example", "wrong", "new-password").toBlocking().first() }
            .exceptionOrNull() as RetrofitException
        assertEquals(RetrofitException.HTTP, error.kind)
        assertEquals("invalid_credentials", error.getErrorBodyAs(JsonObject::class.java).getAsJsonObject("error").get("internalCode").asString)
    }
}
