package com.calnovo.baseapplication.common.presentation.settings.view.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.ten.carcraftmag.R
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The signed-in user's profile: the email, and the way to change the password.
 */
class UserProfileActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        applicationComponent.appStateInteractor().userInformation.first()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ findViewById<TextView>(R.id.profile_email).text = it?.email ?: "" }, {})
        // A user of the Fenravo account changes the password with that service.
        findViewById<View>(R.id.profile_change_password).setOnClickListener {
            if (applicationComponent.userManagerRepository().analyticsSignInType == "fenravo_kit") {
                activityModule.navigator().navigateToFenravoChangePassword()
            } else {
                activityModule.navigator().navigateToChangePassword()
            }
        }
    }
}
