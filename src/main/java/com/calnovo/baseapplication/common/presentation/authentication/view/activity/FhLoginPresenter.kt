/*
 * Receives JavaScript console messages from the login page along with the screen tracker name.
 */
package com.calnovo.baseapplication.common.presentation.authentication.view.activity

import android.webkit.ConsoleMessage

interface FhLoginPresenter {

    fun handleConsoleMessage(consoleMessage: ConsoleMessage, screenTrackerName: String)

}
