/*
 * Lets the sign-in presenter report a failure with a code and message or a success, and ask which
 * screen started the flow.
 */
package com.calnovo.baseapplication.common.presentation.authentication.view.activity

import com.calnovo.baseapplication.common.presentation.common.view.BaseView
import com.calnovo.baseapplication.common.presentation.common.view.MessageView

/**
 * The sign-in form as its presenter sees it.
 */
interface SignInView : BaseView, MessageView {
    fun onAuthenticationFailed(errorCode: String, errorMessage: String)
    fun onAuthenticationSuccess()
    fun getSourceScreen(): String
}
