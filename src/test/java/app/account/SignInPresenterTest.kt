/*
 * Tests SignInPresenter directly, wired to the real AuthenticationInteractorImpl with a Retrofit
 * client for the authentication API, the Cydenex database, user preferences and the app's issue
 * manager. The view and the analytics tracker both append to one list, outcome, so each assertion
 * checks which callbacks ran and in what order. Both schedulers are Schedulers.immediate(), so
 * signInProcess has finished by the time it returns and the tests never wait.
 */
package app.account

import android.app.Application
import android.util.SparseArray
import androidx.test.core.app.ApplicationProvider
import app.authentication.presenter.SignInPresenter
import app.cydenex.AnalyticsTracker
import app.cydenex.AuthenticationInteractorImpl
import app.data.database.CydenexDatabaseHelper
import app.data.database.CydenexDatabaseRepository
import com.calnovo.baseapplication.common.data.preferences.UserManagerRepositoryImpl
import com.calnovo.baseapplication.common.data.webservice.configuration.RetrofitAdapter
import com.calnovo.baseapplication.common.domain.repository.api.AuthenticationApiRepository
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.SignInView
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.ten.carcraftmag.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rx.schedulers.Schedulers
import standin.OnTheStandIn

/** Sign-in and sign-up forms' presenter against the stand-in back end (the screens join with the knot). */
@RunWith(RobolectricTestRunner::class)
class SignInPresenterTest : OnTheStandIn() {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val user = UserManagerRepositoryImpl(app)
    private val sdk = (app as CalnovoApplication).applicationComponent.issueManager()
    /**
     * Collects failure codes, success, network and unexpected from the view, and tracked entries
     * from the tracker, in call order. JUnit builds a new instance for each test, so each test
     * starts with an empty list.
     */
    private val outcome = mutableListOf<String>()

    /**
     * Loading callbacks are ignored. The source screen is reported as settings.
     */
    private val view = object : SignInView {
        override fun onAuthenticationFailed(errorCode: String, errorMessage: String) { outcome += errorCode }
        override fun onAuthenticationSuccess() { outcome += "success" }
        override fun getSourceScreen() = "settings"
        override fun onNetworkError() { outcome += "network" }
        override fun onUnexpectedError() { outcome += "unexpected" }
        override fun showLoading() = Unit
        override fun hideLoading() = Unit
    }

    private val tracker = object : AnalyticsTracker {
        override fun trackClickOnConditionsLink(actionId: Int, params: SparseArray<String>) = Unit
        override fun trackSignInAction(sourceScreen: String) { outcome += "tracked sign-in" }
        override fun trackSignUpAction(sourceScreen: String) { outcome += "tracked sign-up" }
    }

    /**
     * Both schedulers are immediate, so the whole request and its callbacks run on the calling
     * thread.
     */
    private val presenter = SignInPresenter(view,
        AuthenticationInteractorImpl(RetrofitAdapter.create(app, R.string.authentication_api_url, AuthenticationApiRepository::class.java),
            CydenexDatabaseRepository(CydenexDatabaseHelper(app)), user, sdk),
        tracker, Schedulers.immediate(), Schedulers.immediate())

    @Test
    fun aWrongPasswordIsRefusedWithTheServersReason() {
        // Null for the last four arguments makes this a sign-in; the sign-up test passes values
        // for them.
        presenter.signInProcess("reader@mail.example", "wrong", null, null, null, null)
        // A refusal records only the server's error code. No tracking entry follows, and no user
        // is stored.
        assertEquals(listOf("invalid_credentials"), outcome)
        assertTrue(!user.isUserLogged())
    }

    @Test
    fun signUpMakesTheAccountTrackedAsASignUpAndRefusesARegisteredEmail() {
        presenter.signInProcess("new.reader@mail.example", "fresh-paint", "New", "Reader", "GB", "en")
        assertEquals(listOf("success", "tracked sign-up"), outcome)
        // The account's new user id must already be stored, showing that the sign-up also signed
        // the reader in.
        assertTrue(user.getUserId() > 43)
        // A second presenter with a new interactor, sharing the same preferences and outcome list.
        // It signs in with the new credentials, which must be tracked as a sign-in. Signing up
        // again with the same email must fail with email_already_registered.
        val again = SignInPresenter(view, AuthenticationInteractorImpl(
            RetrofitAdapter.create(app, R.string.authentication_api_url, AuthenticationApiRepository::class.java),
            CydenexDatabaseRepository(CydenexDatabaseHelper(app)), user, sdk), tracker, Schedulers.immediate(), Schedulers.immediate())
        again.signInProcess("new.reader@mail.example", "fresh-paint", null, null, null, null)
        assertEquals(listOf("success", "tracked sign-up", "success", "tracked sign-in"), outcome)
        again.signInProcess("new.reader@mail.example", "fresh-paint", "New", "Reader", "GB", "en")
        assertEquals("email_already_registered", outcome.last())
    }
}
