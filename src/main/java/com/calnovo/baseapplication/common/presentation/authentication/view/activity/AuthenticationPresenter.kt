/*
 * Presenter contract that AuthenticationActivity calls to merge the guest user and to route
 * forgot-password and Fh login navigation.
 */
package com.calnovo.baseapplication.common.presentation.authentication.view.activity

import app.ui.presenter.BasePresenter2

interface AuthenticationPresenter : BasePresenter2 {

    fun mergeGuestUser(sourceScreen: String)
    fun isExternalForgotPasswordAvailable(): Boolean
    fun goToExternalForgotPasswordView()
    fun goToFhLoginActivity(sourceScreen: String?)

}
