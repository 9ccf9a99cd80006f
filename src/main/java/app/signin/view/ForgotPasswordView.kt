package app.signin.view

import com.calnovo.baseapplication.common.presentation.common.view.BaseView
import com.calnovo.baseapplication.common.presentation.common.view.MessageView

/**
 * The forgot-password screen as its presenter sees it.
 */
interface ForgotPasswordView : BaseView, MessageView {
    fun onSuccess()
    fun onAuthenticationFailed(errorCode: String, errorMessage: String)
    fun incorrectEmail()
}
