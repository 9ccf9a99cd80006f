/*
 * SplashActivity's side: two dialogs and whether a push notification opened it.
 */
package com.calnovo.baseapplication.common.presentation.splash.view.activity

interface SplashView {

    fun showInvalidVersionDialog()

    fun showRetryDialog()

    fun isOpenedFromPushNotification(): Boolean
}
