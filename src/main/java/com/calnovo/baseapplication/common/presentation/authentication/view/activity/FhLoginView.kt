/*
 * Login outcome callbacks; FhLoginActivity finishes on success and shows a snackbar on error.
 */
package com.calnovo.baseapplication.common.presentation.authentication.view.activity

interface FhLoginView {

    fun onLoginSuccess()

    fun onLoginError(error: String)

}
