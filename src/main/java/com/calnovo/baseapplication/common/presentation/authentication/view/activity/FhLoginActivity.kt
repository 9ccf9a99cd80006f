/*
 * Runs a login page inside a WebViewActivity and passes the page's JavaScript console output to
 * FhLoginPresenter. Through FhLoginView it either finishes with RESULT_OK or shows a snackbar
 * error. The presenter is injected in onCreate after super, so it can be used only after that
 * point.
 */
package com.calnovo.baseapplication.common.presentation.authentication.view.activity

import android.app.Activity
import android.os.Bundle
import android.webkit.ConsoleMessage
import app.ui.helpers.getSnackBar
import app.ui.injection.components.FhLoginComponent
import app.ui.injection.modules.FhLoginModule
import com.google.android.material.snackbar.Snackbar
import com.ten.carcraftmag.R
import com.calnovo.baseapplication.common.presentation.common.view.activity.WebViewActivity
import javax.inject.Inject

class FhLoginActivity : WebViewActivity(), FhLoginView {

    @Inject lateinit var presenter: FhLoginPresenter

    /**
     * Uses applicationComponent and activityModule inherited from WebViewActivity, and hands this
     * activity to FhLoginModule as the view.
     */
    private fun setupComponent() {
        FhLoginComponent
            .builder()
            .applicationComponent(applicationComponent)
            .activityModule(activityModule)
            .fhLoginModule(FhLoginModule(this))
            .build()
            .inject(this)
    }

    override fun handleJavascriptConsoleMessage(consoleMessage: ConsoleMessage) {
        super.handleJavascriptConsoleMessage(consoleMessage)
        // A null screenTrackerName is passed on as an empty string.
        presenter.handleConsoleMessage(consoleMessage, screenTrackerName.orEmpty())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupComponent()
    }

    override fun onLoginError(error: String) {
        val snackbar = getSnackBar(
            error,
            Snackbar.LENGTH_LONG,
            resources.getInteger(R.integer.snackbar_max_lines),
            getString(R.string.retry)
        )
        snackbar?.show()
    }

    override fun onLoginSuccess() {
        // The result is set before finish so the calling screen receives RESULT_OK.
        setResult(Activity.RESULT_OK)
        finish()
    }

}
