package com.calnovo.baseapplication.common.presentation.settings.view.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.ten.carcraftmag.R
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The signed-in user's profile: the email and customer number, the way to change the password,
 * and sign-out.
 */
class UserProfileActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        applicationComponent.appStateInteractor().userInformation.first()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                findViewById<TextView>(R.id.profile_email).text = it?.email ?: ""
                findViewById<TextView>(R.id.profile_user_id).text = getString(R.string.profile_user_id, it?.id ?: 0L)
            }, {})
        // A user of the Fenravo account changes the password with that service.
        findViewById<View>(R.id.profile_change_password).setOnClickListener {
            if (applicationComponent.userManagerRepository().analyticsSignInType == "fenravo_kit") {
                activityModule.navigator().navigateToFenravoChangePassword()
            } else {
                activityModule.navigator().navigateToChangePassword()
            }
        }
        findViewById<View>(R.id.profile_sign_out).setOnClickListener { signOut() }
    }

    /**
     * Forgets the user everywhere: the session's id and sign-in type, the stored row, the stored library
     * and its last fetch, and the reader SDK's user (which clears the analytics login) and data; the
     * screen closes once the SDK's data is gone.
     */
    private fun signOut() {
        val issueManager = applicationComponent.issueManager()
        applicationComponent.userManagerRepository().setUserId(-1L)
        applicationComponent.userManagerRepository().setAnalyticsSignInType("")
        applicationComponent.cydenexDatabaseRepository().deleteUser()
        applicationComponent.cydenexDatabaseRepository().deleteLibraryIssues()
        applicationComponent.userManagerRepository().removeLastTimeLibraryRequested()
        issueManager.signOut()
        issueManager.reset()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ finish() }, { finish() })
    }
}
