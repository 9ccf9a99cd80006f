/*
 * Builds the email and password form from arguments set by the factory: the source screen, the
 * analytics sign-in type and an optional email to prefill. On submit it checks that the fields are
 * filled, records the sign-in type, and sends the credentials to the presenter. Links to forgot
 * password, sign-up and web sign-in are shown only inside an AuthenticationView host and when the
 * configuration allows them. SignUpFormFragment reuses this flow through the open layout and
 * submit members and the protected helpers.
 */
package app.signin.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import app.authentication.presenter.SignInPresenter as SignInFormPresenter
import app.cydenex.AppConfigurationProvider
import app.library.user.UserManagerRepository
import app.ui.helpers.getErrorFromResource
import app.ui.helpers.getSnackBar
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.AuthenticationView
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.SignInView
import com.calnovo.baseapplication.common.presentation.common.view.dialog.ProgressDialog
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.google.android.material.snackbar.Snackbar
import com.ten.carcraftmag.R
import core.app.base.common.presentation.callbacks.BottomSheetElementCallback
import cydenex.issues.InputValidator
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Argument key for the source screen, read back by getSourceScreen.
 */
const val SIGN_IN_FORM_SOURCE_SCREEN = "SIGN_IN_FORM_SOURCE_SCREEN"
/** How the user signs in (the analytics sign-in type): "email", or the outside service's option. */
const val SIGN_IN_TYPE = "SIGN_IN_TYPE"

object SignInFormFragmentFactory {
    /**
     * Without an explicit type the form records "email" as the sign-in type.
     */
    fun newInstanceOfSignInFormFragment(sourceScreen: String, email: String? = null, signInType: String = "email") = SignInFormFragment().apply {
        arguments = Bundle().apply {
            putString(SIGN_IN_FORM_SOURCE_SCREEN, sourceScreen)
            putString(SIGN_IN_TYPE, signInType)
            email?.let { putString(EXTRA_PARAM_EMAIL, it) }
        }
    }
}

/**
 * Email and password form. A completed sign-in reaches the host through onLoginDone.
 */
open class SignInFormFragment : Fragment(), SignInView {

    /**
     * Protected so that subclasses such as SignUpFormFragment can send their own request from
     * submit.
     */
    protected lateinit var presenter: SignInFormPresenter
    protected lateinit var userManagerRepository: UserManagerRepository
    private lateinit var options: AppConfigurationProvider
    private val progressDialog by lazy { ProgressDialog(requireActivity()) }
    /**
     * Subclasses swap the layout, which must still hold email, password and submit views.
     */
    protected open val layout = R.layout.fragment_sign_in_form

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component = (requireActivity().application as CalnovoApplication).applicationComponent
        userManagerRepository = component.userManagerRepository()
        options = AppConfigurationProvider(component.configurationRepository())
        presenter = SignInFormPresenter(this, component.authenticationInteractor(), component.signInAnalyticsTracker(),
            Schedulers.io(), AndroidSchedulers.mainThread())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layout, container, false).also { view ->
            arguments?.getString(EXTRA_PARAM_EMAIL)?.let { view.findViewById<EditText>(R.id.email).setText(it) }
            view.findViewById<View>(R.id.submit).setOnClickListener { submit(view) }
            val host = activity as? AuthenticationView
            // Without the host (an outside service's screen) the form offers no other way in.
            fun link(id: Int, shown: Boolean, go: (AuthenticationView) -> Unit) = view.findViewById<View>(id)?.apply {
                visibility = if (host != null && shown) View.VISIBLE else View.GONE
                setOnClickListener { host?.let(go) }
            }
            link(R.id.forgot_password, true) { it.goToForgotPasswordFragment() }
            // The sign-up link appears only when the configured sign-up options are non-empty.
            link(R.id.sign_up, options.getAuthViewTypeSignUpZenith().isNotEmpty()) { it.goToPartialSignUpFragment() }
            link(R.id.web_sign_in, "fh_signin" in options.getAuthenticationAvailableOptions()) { it.goToFhLoginActivity() }
        }

    protected open fun submit(view: View) {
        if (!filled(view, R.id.email, R.id.password)) return
        // Recorded before the request, so it is already set when the sign-in finishes.
        userManagerRepository.setAnalyticsSignInType(arguments?.getString(SIGN_IN_TYPE) ?: "email")
        // The four nulls stand for the names and locale that only sign-up sends.
        presenter.signInProcess(text(view, R.id.email), text(view, R.id.password), null, null, null, null)
    }

    /** False, with the message, when one of the fields is empty. */
    protected fun filled(view: View, vararg ids: Int): Boolean =
        ids.none { InputValidator.validateStringLength(text(view, it), 0) }.also { if (!it) showError(getString(R.string.empty_fields)) }

    protected fun text(view: View, id: Int) = view.findViewById<EditText>(id).text.toString().trim()

    /**
     * Nothing happens unless the activity implements BottomSheetElementCallback.
     */
    override fun onAuthenticationSuccess() {
        (activity as? BottomSheetElementCallback)?.onLoginDone()
    }

    override fun onAuthenticationFailed(errorCode: String, errorMessage: String) =
        showError(requireContext().getErrorFromResource(errorCode, errorMessage))

    override fun onNetworkError() = showError(getString(R.string.network_error))

    override fun onUnexpectedError() = showError(getString(R.string.unexpected_error))

    /**
     * Falls back to the sign-up key and then to "": arguments holding only SIGN_UP_SOURCESCREEN
     * "home" give "home".
     */
    override fun getSourceScreen() = arguments?.getString(SIGN_IN_FORM_SOURCE_SCREEN)
        ?: arguments?.getString(SIGN_UP_SOURCESCREEN) ?: ""

    override fun showLoading() = progressDialog.show()

    override fun hideLoading() = progressDialog.dismiss()

    protected fun showError(message: String) {
        activity?.getSnackBar(message, Snackbar.LENGTH_LONG, resources.getInteger(R.integer.snackbar_max_lines))?.show()
    }
}
