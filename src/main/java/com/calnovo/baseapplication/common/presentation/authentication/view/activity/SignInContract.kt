package com.calnovo.baseapplication.common.presentation.authentication.view.activity

/**
 * Signs in (or up, when the names are given) with the form's fields.
 */
interface SignInContract {
    fun signInProcess(email: String, password: String, firstName: String?, lastName: String?,
                      country: String?, language: String?)
}
