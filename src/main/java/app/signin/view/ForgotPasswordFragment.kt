/*
 * Collects an email, hands it trimmed to a ForgotPasswordPresenter, and shows what the presenter
 * reports back through the ForgotPasswordView callbacks. The presenter is built in onCreate from
 * the application component, with the io scheduler for work and the main thread for results, so it
 * already exists when onCreateView wires the submit button. Errors appear as snackbars, loading
 * appears as a progress dialog, and success is handed to the AuthenticationView host.
 */
package app.signin.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import app.authentication.presenter.ForgotPasswordPresenter
import app.ui.helpers.getErrorFromResource
import app.ui.helpers.getSnackBar
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.AuthenticationView
import com.calnovo.baseapplication.common.presentation.common.view.dialog.ProgressDialog
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.google.android.material.snackbar.Snackbar
import com.ten.carcraftmag.R
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Asks for a password reset for an email; on success the host shows the confirmation and goes
 * back to the form.
 */
class ForgotPasswordFragment : Fragment(), ForgotPasswordView {

    /**
     * Assigned in onCreate, which must run before the submit button can be pressed.
     */
    private lateinit var presenter: ForgotPasswordPresenter
    /**
     * Created on the first showLoading, so it needs the fragment to be attached to an activity at
     * that point.
     */
    private val progressDialog by lazy { ProgressDialog(requireActivity()) }

    companion object {
        fun newInstance() = ForgotPasswordFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component = (requireActivity().application as CalnovoApplication).applicationComponent
        presenter = ForgotPasswordPresenter(this, component.forgotPasswordInteractor(), Schedulers.io(),
            AndroidSchedulers.mainThread())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_forgot_password, container, false).also { view ->
            view.findViewById<View>(R.id.submit).setOnClickListener {
                presenter.forgotPasswordProcess(view.findViewById<EditText>(R.id.email).text.toString().trim())
            }
        }

    /**
     * When the activity is not an AuthenticationView, success shows nothing and the fragment stays
     * open.
     */
    override fun onSuccess() {
        (activity as? AuthenticationView)?.run {
            showMessage(getString(R.string.forgot_password_sent))
            closeCurrentFragment()
        }
    }

    /**
     * The code and message are turned into display text by getErrorFromResource.
     */
    override fun onAuthenticationFailed(errorCode: String, errorMessage: String) =
        showError(requireContext().getErrorFromResource(errorCode, errorMessage))

    override fun incorrectEmail() = showError(getString(R.string.incorrect_email))

    override fun onNetworkError() = showError(getString(R.string.network_error))

    override fun onUnexpectedError() = showError(getString(R.string.unexpected_error))

    override fun showLoading() = progressDialog.show()

    override fun hideLoading() = progressDialog.dismiss()

    /**
     * Shows nothing when the fragment is detached; the line limit comes from resources.
     */
    private fun showError(message: String) {
        activity?.getSnackBar(message, Snackbar.LENGTH_LONG, resources.getInteger(R.integer.snackbar_max_lines))?.show()
    }
}
