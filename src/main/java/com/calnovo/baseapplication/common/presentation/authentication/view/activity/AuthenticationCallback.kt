/*
 * Contract for a view that learns the outcome of authentication, adding the source screen to base
 * and message view behaviour.
 */
package com.calnovo.baseapplication.common.presentation.authentication.view.activity

import com.calnovo.baseapplication.common.presentation.common.view.BaseView
import com.calnovo.baseapplication.common.presentation.common.view.MessageView

interface AuthenticationCallback : BaseView, MessageView {
    val sourceScreen: String?
    fun onAuthenticationSuccess()
    fun onAuthenticationFailure(error: String, sourceScreen: String)
}
