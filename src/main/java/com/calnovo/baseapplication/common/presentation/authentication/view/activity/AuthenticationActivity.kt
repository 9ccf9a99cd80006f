/*
 * Hosts the sign-in and sign-up screens as fragments in one container and finishes with an
 * activity result once authentication succeeds. onCreate injects the presenter, sets the layout
 * and reads the source screen from the intent. On a fresh start it also picks the first fragment
 * from intent extras. Navigation methods create each fragment once, keep it in a field and show it
 * through replaceFragment, which reuses a back-stack entry named after the fragment class. On
 * success, whether from a fragment, onLoginDone or an activity result, it sets the result, asks
 * the presenter to merge the guest user and fades out.
 */
package com.calnovo.baseapplication.common.presentation.authentication.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import core.app.base.common.presentation.callbacks.BottomSheetElementCallback
import app.navigation.ActivityNavigator
import app.signin.button.FACEBOOK_REQUEST_CODE
import app.signin.view.ForgotPasswordFragment
import app.signin.view.PartialSignUpFragment
import app.signin.view.PartialSignUpFragmentFactory
import app.signin.view.SignInFormFragment
import app.signin.view.SignInFormFragmentFactory
import app.signin.view.SignInFragment
import app.signin.view.newInstanceOfSignInFragment
import app.signin.view.SignUpFormFragment
import app.signin.view.SignUpFormFragmentFactory
import app.ui.helpers.getSnackBar
import com.calnovo.baseapplication.common.presentation.core.di.HomeView
import app.ui.injection.components.AuthenticationComponent
import app.shared.base.common.presentation.ui.view.module.ActivityModule
import app.ui.injection.modules.AuthenticationActivityModule
import app.ui.navigation.replace
import com.google.android.material.snackbar.Snackbar
import com.ten.carcraftmag.R
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity2
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import javax.inject.Inject

class AuthenticationActivity : BaseActivity2(), AuthenticationView, BottomSheetElementCallback, HomeView {

    /**
     * Screen that started the flow, taken from the sign_in_process_source_screen extra and passed
     * to fragment factories and presenter calls; it stays empty when the extra is absent.
     */
    var sourceScreen: String = ""

    @Inject lateinit var presenter: AuthenticationPresenter

    /**
     * Each fragment is created on its first navigation and then reused, so arguments given on
     * later calls never reach an instance that already exists.
     */
    var forgotPasswordFragment: ForgotPasswordFragment? = null
    var partialSignUpFragment: PartialSignUpFragment? = null
    var signInFormFragment: SignInFormFragment? = null
    var signInFragment: SignInFragment? = null
    var signUpFormFragment: SignUpFormFragment? = null

    /**
     * Stays -1 until an OK Facebook result arrives; any value above -1 is returned to the caller
     * as EXTRA_SPECIFIC_LOGIN_REQUEST_CODE.
     */
    var loginRequestCode: Int = -1

    override fun authenticationError(message: String?) {
        showSnackBar(message, null, Snackbar.LENGTH_LONG)
    }

    override fun authenticationSuccess() {
        // For example, after an OK Facebook result this field holds FACEBOOK_REQUEST_CODE, and if
        // that code is above -1 the result intent carries it; otherwise a plain RESULT_OK is set.
        if (loginRequestCode > -1) {
            val intent = Intent()
            intent.putExtra("EXTRA_SPECIFIC_LOGIN_REQUEST_CODE", loginRequestCode)
            setResult(Activity.RESULT_OK, intent)
        } else {
            setResult(Activity.RESULT_OK)
        }
        // The result is set before finish so the caller receives it, and the guest merge uses the
        // screen that started the flow.
        presenter.mergeGuestUser(sourceScreen)
        closeAuthenticationScreen()
    }

    override fun closeAuthenticationScreen() {
        finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun closeCurrentFragment() {
        supportFragmentManager.popBackStack()
    }

    override fun goToFhLoginActivity() {
        presenter.goToFhLoginActivity(sourceScreen)
    }

    override fun goToForgotPasswordFragment() {
        // An external forgot-password view, when the presenter reports one, is used instead of the
        // in-app fragment.
        if (presenter.isExternalForgotPasswordAvailable()) {
            presenter.goToExternalForgotPasswordView()
        } else {
            if (forgotPasswordFragment == null) {
                forgotPasswordFragment = ForgotPasswordFragment.newInstance()
            }
            replaceFragment(forgotPasswordFragment)
        }
    }

    override fun goToPartialSignUpFragment() {
        if (partialSignUpFragment == null) {
            partialSignUpFragment = PartialSignUpFragmentFactory.newInstanceOfPartialSignUpFragment(sourceScreen)
        }
        replaceFragment(partialSignUpFragment)
    }

    override fun goToSignInFormFragment() {
        if (signInFormFragment == null) {
            signInFormFragment = SignInFormFragmentFactory.newInstanceOfSignInFormFragment(sourceScreen)
        }
        replaceFragment(signInFormFragment)
    }

    override fun goToSignInFormFragment(email: String) {
        if (signInFormFragment == null) {
            signInFormFragment = SignInFormFragmentFactory.newInstanceOfSignInFormFragment(sourceScreen, email)
        }
        replaceFragment(signInFormFragment)
    }

    override fun goToSignInFragment(title: String) {
        if (signInFragment == null) {
            signInFragment = newInstanceOfSignInFragment(title, sourceScreen)
        }
        replaceFragment(signInFragment)
    }

    override fun goToSignUpFormFragment() {
        if (signUpFormFragment == null) {
            signUpFormFragment = SignUpFormFragmentFactory.newInstanceOfSignUpFormFragment(sourceScreen)
        }
        replaceFragment(signUpFormFragment)
    }

    /**
     * The sourceScreen parameter here and in the overloads below shadows the field, so the factory
     * gets the argument rather than the value read from the intent.
     */
    override fun goToSignUpFormFragment(email: String, sourceScreen: String) {
        if (signUpFormFragment == null) {
            signUpFormFragment = SignUpFormFragmentFactory.newInstanceOfSignUpFormFragment(sourceScreen, email)
        }
        replaceFragment(signUpFormFragment)
    }

    override fun goToSignUpFormFragment(email: String?, accountId: String?, sourceScreen: String) {
        if (signUpFormFragment == null) {
            signUpFormFragment = SignUpFormFragmentFactory.newInstanceOfSignUpFormFragment(sourceScreen, email, accountId)
        }
        replaceFragment(signUpFormFragment)
    }

    override fun goToSignUpFormFragmentWithAccountId(accountId: String, sourceScreen: String) {
        if (signUpFormFragment == null) {
            signUpFormFragment = SignUpFormFragmentFactory.newInstanceOfSignUpFormFragment(sourceScreen, accountId = accountId)
        }
        replaceFragment(signUpFormFragment)
    }

    override fun goToSignUpFormFragmentWithEmail(email: String?, sourceScreen: String) {
        if (signUpFormFragment == null) {
            signUpFormFragment = SignUpFormFragmentFactory.newInstanceOfSignUpFormFragment(sourceScreen, email)
        }
        replaceFragment(signUpFormFragment)
    }

    override fun initializeInjector() {
        // Builds the component from the application's component. The cast requires the application
        // to be a CalnovoApplication, and presenter can be used only after inject runs.
        AuthenticationComponent
                .builder()
                .applicationComponent((application as CalnovoApplication).applicationComponent)
                .activityModule(ActivityModule(this))
                .authenticationActivityModule(AuthenticationActivityModule())
                .build()
                .inject(this)
    }

    override fun networkError(clickListener: View.OnClickListener?) {
        // Indefinite duration keeps the error on screen until it is dismissed or its retry action
        // is used.
        showSnackBar(getString(R.string.network_error), clickListener, Snackbar.LENGTH_INDEFINITE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled; every other result code is ignored.
        if (RESULT_OK == resultCode) {
            when (requestCode) {
                // A nested authentication screen that finishes with OK completes this one too.
                ActivityNavigator.REQUEST_CODE_AUTHENTICATION -> authenticationSuccess()
                FACEBOOK_REQUEST_CODE -> {
                    // The sign-in fragment, if it was created, handles the Facebook result first;
                    // the code is then kept for the result extra.
                    signInFragment?.onFacebookSignInActivityResult(requestCode, resultCode, data)
                    loginRequestCode = requestCode
                }
            }
        }
    }

    override fun onBackPressed() {
        // With more than one back-stack entry, only the top fragment is popped; with one or none,
        // the whole screen closes.
        if (supportFragmentManager.backStackEntryCount > 1) {
            closeCurrentFragment()
        } else {
            closeAuthenticationScreen()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before checkRestoringState because its first fragment transaction
        // targets fragment_container.
        initializeInjector()
        getViews()
        checkRestoringState(savedInstanceState)
    }

    override fun onLoginDone() {
        authenticationSuccess()
    }

    override fun showMessage(message: String?) {
        showSnackBar(message, null, Snackbar.LENGTH_LONG)
    }

    override fun unexpectedError(clickListener: View.OnClickListener?) {
        showSnackBar(getString(R.string.unexpected_error), clickListener, Snackbar.LENGTH_INDEFINITE)
    }

    private fun checkRestoringState(savedInstanceState: Bundle?) {
        // The source screen is read again on every creation, including recreation, because the
        // field is not saved in the bundle.
        if (intent.hasExtra("sign_in_process_source_screen")) {
            sourceScreen = intent.getStringExtra("sign_in_process_source_screen")!!
        }
        // Runs only on a fresh start. On recreation the fragment manager restores the fragments.
        if (savedInstanceState == null) {
            // Extras are checked in the order sign_up, sign_in, partial_sign_up; when none is
            // present, the sign-in form is shown.
            if (intent.hasExtra("sign_up")) {
                if (intent.hasExtra("email")) {
                    // With an email extra, the form is created here with that email; the call that
                    // follows reuses that instance because the field is no longer null.
                    goToSignUpFormFragmentWithEmail(intent.getStringExtra("email"), sourceScreen)
                }
                goToSignUpFormFragment()
            } else if (intent.hasExtra("sign_in")) {
                // Falls back to the start_reading string when no title extra is given.
                val title = if (intent.hasExtra("sign_in_title"))
                    intent.getStringExtra("sign_in_title")
                else
                    getString(R.string.start_reading)

                goToSignInFragment(title!!)
            } else if (intent.hasExtra("partial_sign_up")) {
                goToPartialSignUpFragment()
            } else {
                goToSignInFormFragment()
            }
        }
    }

    private fun getViews() {
        setContentView(R.layout.activity_authentication)
        // A tap on the outer container closes the flow.
        findViewById<RelativeLayout>(R.id.authentication_container).setOnClickListener { closeAuthenticationScreen() }
    }

    private fun replaceFragment(fragment: Fragment?) {
        // The simple class name serves as both the back-stack name and the fragment tag.
        val fragmentName = fragment?.javaClass?.simpleName
        // If an entry with this name sits below the top, the states above it are popped and
        // nothing new is added; if nothing was popped, the fragment is placed into
        // fragment_container.
        if (!supportFragmentManager.popBackStackImmediate(fragmentName, 0)) {
            supportFragmentManager.replace(R.id.fragment_container, fragment, fragmentName)
        }
    }

    private fun showSnackBar(message: String?, clickListener: View.OnClickListener?, duration: Int) {
        // A null message is shown as an empty string, the retry label goes with the click
        // listener, and a null snackbar is not shown.
        val snackBar = getSnackBar(message
                ?: "", duration, resources.getInteger(R.integer.snackbar_max_lines), getString(R.string.retry), clickListener)
        snackBar?.show()
    }
}
