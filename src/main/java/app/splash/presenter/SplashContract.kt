/*
 * Declares the splash actions a presenter handles, extending the base presenter contract.
 */
package app.splash.presenter

import com.calnovo.baseapplication.common.presentation.core.presenter.BasePresenterContract

interface SplashContract : BasePresenterContract {

    fun clickOnCancel()

    fun getInitialData()

    fun navigateToPlayStore()

    fun onLoadingCancelled()
}
