/*
 * Acts as the splash presenter's view. onCreate builds the presenter with the onboarding state,
 * the main and IO schedulers and the navigator, then starts the initial data load. The presenter
 * calls back for the invalid-version or retry dialog, and onDestroy cancels any load still
 * running.
 */
package com.calnovo.baseapplication.common.presentation.splash.view.activity

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.splash.presenter.SplashContract
import app.splash.presenter.SplashPresenter
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.ten.carcraftmag.R
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The launcher: shows the splash while the start-up checks run, then the presenter moves on.
 */
class SplashActivity : BaseActivity(), SplashView {

    /**
     * Set in onCreate; onDestroy and both dialogs rely on it having been set there.
     */
    private lateinit var presenter: SplashContract

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        presenter = SplashPresenter(this, applicationComponent.onboardingState(), AndroidSchedulers.mainThread(),
            Schedulers.io(), activityModule.navigator())
        presenter.getInitialData()
    }

    override fun onDestroy() {
        presenter.onLoadingCancelled()
        super.onDestroy()
    }

    /**
     * Not cancelable and with one button, so the only way on is the store page the presenter
     * opens.
     */
    override fun showInvalidVersionDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.splash_invalid_version_title)
            .setMessage(R.string.splash_invalid_version_message)
            .setCancelable(false)
            .setPositiveButton(R.string.splash_invalid_version_button) { _, _ -> presenter.navigateToPlayStore() }
            .show()
    }

    /**
     * Retry runs getInitialData again from the start; cancel leaves what happens next to the
     * presenter.
     */
    override fun showRetryDialog() {
        AlertDialog.Builder(this)
            .setMessage(R.string.unexpected_error)
            .setCancelable(false)
            .setPositiveButton(R.string.retry) { _, _ -> presenter.getInitialData() }
            .setNegativeButton(R.string.cancel) { _, _ -> presenter.clickOnCancel() }
            .show()
    }

    /**
     * Returns false when the launch intent has no such extra.
     */
    override fun isOpenedFromPushNotification(): Boolean = intent.getBooleanExtra(EXTRA_FROM_PUSH_NOTIFICATION, false)

    companion object {
        const val EXTRA_FROM_PUSH_NOTIFICATION = "EXTRA_FROM_PUSH_NOTIFICATION"
    }
}
