/*
 * Declares the callbacks that a sign-in or sign-up form view takes from its presenter: success and
 * authentication failure, email and password validation errors, extra sign-up options, screen
 * tracking, consent, and legal information screens. It builds on BaseView and MessageView.
 */
package app.signin.view

import com.calnovo.baseapplication.common.presentation.common.view.BaseView
import com.calnovo.baseapplication.common.presentation.common.view.MessageView

interface SignInView : BaseView, MessageView {
    fun onSuccess()
    fun onAuthenticationFailed(errorCode: String, errorMessage: String)
    fun passwordsMismatch()
    fun incorrectEmail()
    fun incorrectPasswordWhiteSpaces()
    fun incorrectPasswordLength()
    fun addExtraSignUpOptions(auth: List<Int>)
    fun hideExtraSignUpOptions()
    fun trackScreen()
    fun getSourceScreen(): String
    fun checkConsent(store: Boolean)
    fun showPublisherLegalInformation(publisherId : Int)
    fun showLegalInformation()
}
