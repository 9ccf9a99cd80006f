package app.authentication.presenter

import android.webkit.ConsoleMessage
import app.analytics.AnalyticsEngine
import app.cydenex.IssueManager
import app.library.issues.AuthenticationDatabaseRepository
import app.library.user.UserManagerRepository
import com.calnovo.baseapplication.common.data.webservice.api.model.AuthResponse
import com.calnovo.baseapplication.common.domain.model.mapping.AuthenticationDomainConverter
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.FhLoginPresenter
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.FhLoginView
import com.google.gson.Gson
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/** The prefix of the console message the login page logs when the user is signed in; the account (JSON) follows it. */
const val FH_LOGIN_SUCCESS = "fh_login_success:"
/** The prefix of the console message the login page logs on a failure; the reason follows it. */
const val FH_LOGIN_ERROR = "fh_login_error:"

/**
 * Reads the web login's result from the page's console messages, and stores the signed-in user as
 * the email sign-in does (handing it to the reader SDK); any other message is ignored.
 */
class FhLoginPresenterImpl(private val view: FhLoginView,
                           private val authenticationDatabaseRepository: AuthenticationDatabaseRepository,
                           private val userManagerRepository: UserManagerRepository,
                           private val issueManager: IssueManager) : FhLoginPresenter {

    override fun handleConsoleMessage(consoleMessage: ConsoleMessage, screenTrackerName: String) {
        val message = consoleMessage.message() ?: return
        when {
            message.startsWith(FH_LOGIN_SUCCESS) -> store(Gson().fromJson(message.removePrefix(FH_LOGIN_SUCCESS), AuthResponse::class.java))
            message.startsWith(FH_LOGIN_ERROR) -> view.onLoginError(message.removePrefix(FH_LOGIN_ERROR).trim())
        }
    }

    private fun store(response: AuthResponse) {
        authenticationDatabaseRepository.insertUser(AuthenticationDomainConverter.convert(response))
            .doOnNext {
                AnalyticsEngine.setLogin(response.userId.toString(), AnalyticsEngine.LoginType.LOGIN_TYPE_OTHER)
                userManagerRepository.setAnalyticsSignInType("fh_signin")
                userManagerRepository.setUserId(response.userId)
                issueManager.signIn(response.userId)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.onLoginSuccess() }, { view.onLoginError(it.message.orEmpty()) })
    }
}
