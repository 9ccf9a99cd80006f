package app.authentication.presenter

import android.webkit.ConsoleMessage
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.FhLoginPresenter
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.FhLoginView

/** The console message the login page logs when the user is signed in. */
const val FH_LOGIN_SUCCESS = "fh_login_success"
/** The prefix of the console message the login page logs on a failure; the reason follows it. */
const val FH_LOGIN_ERROR = "fh_login_error:"

/**
 * Reads the web login's result from the page's console messages; any other message is ignored.
 */
class FhLoginPresenterImpl(private val view: FhLoginView) : FhLoginPresenter {

    override fun handleConsoleMessage(consoleMessage: ConsoleMessage, screenTrackerName: String) {
        val message = consoleMessage.message() ?: return
        when {
            message == FH_LOGIN_SUCCESS -> view.onLoginSuccess()
            message.startsWith(FH_LOGIN_ERROR) -> view.onLoginError(message.removePrefix(FH_LOGIN_ERROR).trim())
        }
    }
}
