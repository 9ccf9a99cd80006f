/*
 * Lists the navigation and outcome callbacks that a sign-in host gives its fragments. Several goTo
 * overloads differ only in which of email, account id and source screen they carry.
 */
package com.calnovo.baseapplication.common.presentation.authentication.view.activity

import android.view.View

/**
 * The authentication host as its fragments see it: it switches between them and reports the
 * outcome of the whole flow.
 */
interface AuthenticationView {
    fun authenticationError(message: String?)
    fun authenticationSuccess()
    fun closeAuthenticationScreen()
    fun closeCurrentFragment()
    fun goToFhLoginActivity()
    fun goToForgotPasswordFragment()
    fun goToPartialSignUpFragment()
    fun goToSignInFormFragment()
    fun goToSignInFormFragment(email: String)
    fun goToSignInFragment(title: String)
    fun goToSignUpFormFragment()
    fun goToSignUpFormFragment(email: String, sourceScreen: String)
    /**
     * This is the most general form: email and accountId are both nullable, so either one can be
     * left out.
     */
    fun goToSignUpFormFragment(email: String?, accountId: String?, sourceScreen: String)
    fun goToSignUpFormFragmentWithAccountId(accountId: String, sourceScreen: String)
    fun goToSignUpFormFragmentWithEmail(email: String?, sourceScreen: String)
    /**
     * The listener is nullable, so the error can be shown without one.
     */
    fun networkError(clickListener: View.OnClickListener?)
    fun showMessage(message: String?)
    fun unexpectedError(clickListener: View.OnClickListener?)
}
