/*
 * Extends BasePresenter2 with one call that starts sign-in from a login state, a request code and
 * an email.
 */
package com.calnovo.baseapplication.common.presentation.authentication.view.activity

import app.ui.presenter.BasePresenter2

interface SignInProcessView : BasePresenter2 {
    fun signInProcess(loginState: Int, requestCode: Int, email: String)
}
