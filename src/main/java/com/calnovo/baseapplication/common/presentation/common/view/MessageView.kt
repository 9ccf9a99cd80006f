package com.calnovo.baseapplication.common.presentation.common.view

/**
 * A view that tells the user a request failed.
 */
interface MessageView {
    fun onNetworkError()
    fun onUnexpectedError()
}
