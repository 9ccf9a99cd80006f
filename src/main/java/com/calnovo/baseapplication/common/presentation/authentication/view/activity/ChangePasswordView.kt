package com.calnovo.baseapplication.common.presentation.authentication.view.activity

import com.calnovo.baseapplication.common.presentation.common.view.BaseView
import com.calnovo.baseapplication.common.presentation.common.view.MessageView

/**
 * The change-password screen as its presenter sees it: one callback per failed check.
 */
interface ChangePasswordView : BaseView, MessageView {
    fun notifySuccess()
    fun onAuthenticationFailed(errorCode: String, errorMessage: String)
    fun incorrectNewPasswordLength()
    fun incorrectNewPasswordWhiteSpaces()
    fun passwordsMismatch()
}
