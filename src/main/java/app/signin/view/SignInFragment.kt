/*
 * Shows the sign-in screen: a list of authentication options, a progress dialog and snackbars for
 * the presenter's loading and error callbacks, and a login-done notice to the host. onCreate
 * injects the presenter, which must happen before onCreateView because configureView asks the
 * presenter for the option types. After the list's first layout, SignInLayoutListener calls
 * setupSpecificAuthButtons to find the Facebook button view, so that
 * onFacebookSignInActivityResult can pass activity results to it. sourceScreen, read from the
 * arguments, goes to the adapter and to each guest-user merge.
 */
package app.signin.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import core.app.base.common.presentation.callbacks.BottomSheetElementCallback
import app.signin.adapter.AuthOptionsAdapter
import app.signin.button.FacebookAuthButton
import app.signin.button.FacebookAuthView
import app.ui.di.component.AuthComponentBuilder
import app.ui.di.module.AuthenticationModule
import app.ui.di.module.FragmentModule
import com.ten.carcraftmag.R
import com.calnovo.baseapplication.common.presentation.common.view.MarginItemDecoration
import com.calnovo.baseapplication.common.presentation.common.view.dialog.ProgressDialog
import app.ui.helpers.getErrorFromResource
import app.ui.helpers.getSnackBar
import com.google.android.material.snackbar.Snackbar
import ui.snackbar.SnackbarFragment
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import javax.inject.Inject

class SignInFragment : SnackbarFragment(), AuthView, FacebookAuthView {

    /**
     * Filled by setupComponent in onCreate; reading it earlier throws, since it is lateinit.
     */
    @Inject
    lateinit var presenter: SignInPresenter
    /**
     * Built on first access from the activity at that moment; if there is none, lazy keeps the
     * null, and the show and dismiss calls do nothing.
     */
    private val progressDialog: ProgressDialog? by lazy {
        activity?.let { activity -> ProgressDialog(activity) }
    }
    /**
     * Stays empty until onCreateView reads it from the arguments, which happens before
     * configureView hands it to the adapter.
     */
    private var sourceScreen = ""

    /**
     * Stays null when no Facebook option is in the list or its view is not laid out; Facebook
     * results then reach only the presenter.
     */
    private var facebookAuthButton: FacebookAuthButton? = null
    /**
     * Set only when the host context implements BottomSheetElementCallback; otherwise
     * onAuthenticationSuccess notifies nobody.
     */
    private var loginDoneListener: BottomSheetElementCallback? = null
    private var authOptionsAdapter: AuthOptionsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupComponent()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // A missing bundle or key both give an empty string.
        sourceScreen = arguments?.getString("sign_in_process_source_screen") ?: ""
        // configureView sets up the inflated view before it is returned, so the list is wired by
        // the time onViewCreated runs.
        return inflater.inflate(R.layout.fragment_signin, container, false).also { configureView(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setTitle uses requireView, which needs the view that onCreateView has already returned.
        setTitle()
    }

    override fun onDestroyView() {
        // Closes the dialog before the view goes, so it does not stay on screen without its
        // fragment.
        progressDialog?.dismiss()
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BottomSheetElementCallback) {
            loginDoneListener = context
        }
    }

    override fun showLoading() {
        progressDialog?.show()
    }

    override fun hideLoading() {
        // Dismissal is skipped once the fragment is detached; onDestroyView has dismissed it by then.
        if (isAdded) {
            progressDialog?.dismiss()
        }
    }

    override fun onAuthenticationError(errorMessage: String) {
        if (isAdded) {
            // The presenter's message is shown as given, unlike onError, which maps it through
            // getErrorFromResource.
            activity?.getSnackBar(
                    errorMessage,
                    Snackbar.LENGTH_LONG,
                    maxLines = resources.getInteger(R.integer.snackbar_max_lines),
                    actionText = getString(R.string.retry)
            )?.show()
        }
    }

    override fun onAuthenticationSuccess() {
        // The host is told before the guest merge starts.
        loginDoneListener?.onLoginDone()
        //Merge guest and user
        presenter.mergeGuestUser(sourceScreen)
    }

    override fun onError(errorCode: String, errorMessage: String) {
        activity?.let { activity ->
            val contentLayout = view?.findViewById<ScrollView>(R.id.content)
            activity.getSnackBar(
                    (contentLayout?.context ?: activity).getErrorFromResource(errorCode, errorMessage),
                    Snackbar.LENGTH_LONG,
                    maxLines = resources.getInteger(R.integer.snackbar_max_lines),
                    actionText = getString(R.string.retry)
            )?.show()
        }
    }

    override fun onNetworkError() {
        activity?.getSnackBar(
                getString(R.string.network_error),
                Snackbar.LENGTH_LONG,
                maxLines = resources.getInteger(R.integer.snackbar_max_lines),
                actionText = getString(R.string.retry)
        )?.show()
    }

    override fun onUnexpectedError() {
        activity?.getSnackBar(
                getString(R.string.unexpected_error),
                Snackbar.LENGTH_LONG,
                maxLines = resources.getInteger(R.integer.snackbar_max_lines),
                actionText = getString(R.string.retry)
        )?.show()
    }

    override fun getSourceScreen() = sourceScreen

    private fun configureView(view: View) {
        // If the list is missing, authOptionsAdapter stays null and setupSpecificAuthButtons finds
        // no Facebook button.
        view.findViewById<RecyclerView>(R.id.fragment_signin_auth_options_rv)?.apply {
            authOptionsAdapter = AuthOptionsAdapter(this.context, presenter.getAuthViewTypeOptions(), this@SignInFragment, sourceScreen)
            addItemDecoration(MarginItemDecoration(this.context, R.dimen.authentication_decoration_margin))
            adapter = authOptionsAdapter
            layoutManager = LinearLayoutManager(activity)
            // findViewByPosition only returns views that are laid out, so the button lookup waits
            // for the first global layout; the listener then removes itself.
            viewTreeObserver?.addOnGlobalLayoutListener(SignInLayoutListener(this, this@SignInFragment))
        }

        view.findViewById<TextView>(R.id.sign_in_subtitle)?.apply {
            text = getString(R.string.start_reading_message)
        }
    }

    private fun setupComponent() {
        // Casts the application to CalnovoApplication to reach its component; any other
        // Application type throws ClassCastException.
        AuthComponentBuilder.builder()
                .applicationComponent((requireActivity().application as CalnovoApplication).applicationComponent)
                .authenticationModule(AuthenticationModule(this))
                .fragmentModule(FragmentModule(this))
                .build()
                .inject(this)
    }

    private fun setTitle() {
        val extras = arguments
        // The layout's default title is kept unless the caller supplied one.
        if (extras?.containsKey("sign_in_title") == true) {
            requireView().findViewById<TextView>(R.id.sign_in_title).text = extras.getString("sign_in_title")
        }
    }

    internal fun setupSpecificAuthButtons() {
        // Gives NOT_FOUND_POSITION when the adapter was never created, for example when the list
        // view is missing.
        val facebookButtonPosition = authOptionsAdapter?.getButtonPositionByType(presenter.toViewType("facebook")) ?: NOT_FOUND_POSITION
        if (facebookButtonPosition != NOT_FOUND_POSITION) {
            // The safe cast leaves the field null if the view at that position is not a
            // FacebookAuthButton or is not attached.
            facebookAuthButton = requireView().findViewById<RecyclerView>(R.id.fragment_signin_auth_options_rv)?.layoutManager?.findViewByPosition(facebookButtonPosition) as? FacebookAuthButton
        }
    }

    //region Facebook auth
    fun onFacebookSignInActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The guest merge runs even when no Facebook button was found to take the result.
        facebookAuthButton?.onFacebookSignInResult(requestCode, resultCode, data)
        presenter.mergeGuestUser(sourceScreen)
    }
    //endregion
}
