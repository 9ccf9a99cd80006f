package com.calnovo.baseapplication.common.presentation.authentication.view.activity

import android.app.Activity
import android.os.Bundle
import app.signin.view.SignInFormFragmentFactory
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import core.app.base.common.presentation.callbacks.BottomSheetElementCallback

/**
 * Stand-in for the Fenravo account's sign-in screen, an outside sign-in service that is not served
 * here: a plain email and password form whose service is the app's own authentication back end (the
 * stand-in back end in the start and the tests). A sign-in returns RESULT_OK to the caller.
 */
open class FenravoAuthenticationActivity : BaseActivity(), BottomSheetElementCallback {

    /** The option this service stands for, kept as the analytics sign-in type. */
    protected open val signInType get() = "fenravo_kit"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content,
                SignInFormFragmentFactory.newInstanceOfSignInFormFragment("", signInType = signInType)).commit()
        }
    }

    override fun onLoginDone() {
        setResult(Activity.RESULT_OK)
        finish()
    }
}
