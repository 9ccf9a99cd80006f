/*
 * The factory packs the source screen and an optional account id into the fragment's arguments,
 * and the fragment reads them back only when the user submits. Submitting checks the trimmed email
 * locally, then sends it with the user manager's cydenexId to the email identity verifier on the
 * io scheduler. The outcome is handled on the main thread and routed through the
 * AuthenticationView host.
 */
package app.signin.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import app.ui.helpers.getSnackBar
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.AuthenticationView
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.google.android.material.snackbar.Snackbar
import com.ten.carcraftmag.R
import cydenex.issues.InputValidator
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object PartialSignUpFragmentFactory {
    /**
     * A null accountId leaves its key out, so verify later reads it back as null.
     */
    fun newInstanceOfPartialSignUpFragment(sourceScreen: String, accountId: String? = null) = PartialSignUpFragment().apply {
        arguments = Bundle().apply {
            putString(SIGN_UP_SOURCESCREEN, sourceScreen)
            accountId?.let { putString(EXTRA_PARAM_ACCOUNT_ID, it) }
        }
    }
}

/**
 * Sign-up that starts with the email alone: the service says whether the email is registered; a
 * registered one goes to the sign-in form with the email, a new one on to the sign-up form with the
 * email and the account id the fragment was given, if any.
 */
class PartialSignUpFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_partial_sign_up, container, false).also { view ->
            view.findViewById<View>(R.id.submit).setOnClickListener { verify(view.findViewById<EditText>(R.id.email).text.toString().trim()) }
        }

    private fun verify(email: String) {
        // This is the same length check the sign-in form uses to find empty fields; on failure
        // nothing is sent to the verifier.
        if (InputValidator.validateStringLength(email, 0)) return showError(getString(R.string.empty_fields))
        val component = (requireActivity().application as CalnovoApplication).applicationComponent
        val verifier = component.emailIdentityVerifier()
        val cydenexId = component.userManagerRepository().cydenexId
        val accountId = arguments?.getString(EXTRA_PARAM_ACCOUNT_ID)
        // Missing arguments give an empty source screen.
        val sourceScreen = arguments?.getString(SIGN_UP_SOURCESCREEN) ?: ""
        // Any error from the verification, whatever its cause, is shown as a network error.
        verifier.verifyEmail(cydenexId, email)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                val host = activity as? AuthenticationView
                // If the activity is gone or is not an AuthenticationView, the result is dropped
                // without a message.
                if (result.isRegistered) host?.goToSignInFormFragment(email) else host?.goToSignUpFormFragment(email, accountId, sourceScreen)
            }, { showError(getString(R.string.network_error)) })
    }

    private fun showError(message: String) {
        activity?.getSnackBar(message, Snackbar.LENGTH_LONG, resources.getInteger(R.integer.snackbar_max_lines))?.show()
    }
}
