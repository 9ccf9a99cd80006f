/*
 * Turns a list of option numbers into full-width buttons, using each number as both the
 * RecyclerView view type and the key for its label and click action. Option 1 gets a
 * FacebookAuthButton tied to the given AuthView, and every other option gets a plain Button.
 * Sign-in and sign-up clicks switch fragments when the context is an AuthenticationView host, and
 * otherwise start a screen for result that carries the source screen.
 */
package app.signin.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.Button
import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import app.navigation.ActivityNavigator
import app.signin.button.FacebookAuthButton
import app.signin.button.FacebookAuthView
import app.signin.view.AuthView
import app.signin.view.SIGN_UP_VIEW_TYPE
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.AuthenticationView
import com.ten.carcraftmag.R

/**
 * One button per sign-in option. Sign-in and sign-up (which starts with the partial sign-up's email
 * check) open their forms in the authentication host, or start it when the list is shown elsewhere;
 * each outside service opens its own screen for the caller's result.
 */
class AuthOptionsAdapter(private val context: Context, private val options: List<Int>,
                         private val authView: AuthView, private val sourceScreen: String) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Returns the index of the first matching option, or -1 when the type is not in the list.
     */
    fun getButtonPositionByType(type: Int): Int = options.indexOf(type)

    override fun getItemCount() = options.size

    override fun getItemViewType(position: Int) = options[position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The safe cast leaves authView null when the AuthView is not also a FacebookAuthView, and
        // then a successful Facebook result notifies nobody.
        val button = if (viewType == 1) FacebookAuthButton(parent.context).also { it.authView = authView as? FacebookAuthView }
            else Button(parent.context)
        button.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return object : RecyclerView.ViewHolder(button) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val button = holder.itemView as Button
        val type = options[position]
        // Any other number, such as 2, gets the email sign-in label.
        button.text = context.getString(when (type) {
            1 -> R.string.sign_in_facebook
            3 -> R.string.sign_in_fenravo
            4 -> R.string.sign_in_auth0
            SIGN_UP_VIEW_TYPE -> R.string.sign_up_email
            else -> R.string.sign_in_email
        })
        button.setOnClickListener {
            val host = context as? AuthenticationView
            // The navigator is built on every click, so the context must be an Activity even when
            // a host branch is taken.
            val navigator = ActivityNavigator(context as Activity)
            // Order matters: outside services come first and ignore the host, and sign-up is
            // tested before the general host case. For example, type 8 without a host starts the
            // partial sign-in screen with sourceScreen, while type 2 with a host opens the sign-in
            // form.
            when {
                type == 1 -> (button as FacebookAuthButton).signIn()
                type == 3 -> navigator.navigateToFenravoAuthenticationForResult()
                type == 4 -> navigator.navigateToPlingAuthentication("auth0")
                host != null && type == SIGN_UP_VIEW_TYPE -> host.goToPartialSignUpFragment()
                host != null -> host.goToSignInFormFragment()
                type == SIGN_UP_VIEW_TYPE -> navigator.navigateToFHPartialSignInForResult(sourceScreen)
                else -> navigator.navigateToSignInFormForResult(sourceScreen)
            }
        }
    }
}
