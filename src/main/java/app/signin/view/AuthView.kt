package app.signin.view

import com.calnovo.baseapplication.common.presentation.common.view.BaseView
import com.calnovo.baseapplication.common.presentation.common.view.MessageView

/**
 * The list of sign-in options as the options see it.
 */
interface AuthView : BaseView, MessageView {
    fun onAuthenticationError(errorMessage: String)
    fun onAuthenticationSuccess()
    fun onError(errorCode: String, errorMessage: String)
    fun getSourceScreen(): String
}
